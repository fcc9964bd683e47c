/*
 * Shows a full-screen ad image with a countdown, then closes itself. onCreate starts two threads:
 * one fetches the image list over HTTP and the other ticks down countDown once a second. Both
 * threads post codes to one handler, which updates views on the UI thread. The countdown reaching
 * zero and the skip button both play the same animation and then call finish after a short delay.
 */
package com.android.hsyApp.index;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.util.PublicClass;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class IndexAdActivity extends Activity {
	private TextView jumpText;
	private ImageView jumpImg,jumpBtn;
	private Animation display;
	/**
	 * Shared by the timer thread and the skip button; any value of zero or below ends the timer
	 * loop.
	 */
	private int countDown;// 倒计时秒数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		setContentView(R.layout.activity_index_ad);
		jumpText=(TextView)findViewById(R.id.jump_text);
		jumpImg=(ImageView)findViewById(R.id.jump_img);
		jumpBtn=(ImageView)findViewById(R.id.jump_btn);
		display=AnimationUtils.loadAnimation(this, R.anim.animation_display_fast);
		//获取图片数据
		new  DataRunnable().start();
		//倒计时秒数
		countDown=3;
		new TimeRunnable().start();
		jumpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.all_view).startAnimation(display);
				//延迟跳转首页
				Message msgTe = new Message();
				msgTe.what = 4;
				handler.sendMessageDelayed(msgTe,450);
				// Setting -1 stops the timer loop so it never posts code 3, which would cause a
				// second animation and finish.
				countDown=-1;
			}
		});
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
       // Consuming back means the screen ends only through the countdown or the skip button.
       if(keyCode == KeyEvent.KEYCODE_BACK){ //禁用返回键
          return true;
       }
       return super.onKeyDown(keyCode, event);
    }
	/** 获取图片信息线程 */
	public class DataRunnable extends Thread {
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.app-server.example/ajax_indexImage.action?c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10*1000);
				HttpResponse res = client.execute(request);
				// The body is parsed as a JSON array on the UI thread in case 0.
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// Code 1 does nothing in the handler, so a failed fetch still lets the countdown
				// close the screen.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
				
			}
		}
	}
	/** 计时线程 */
	public class TimeRunnable extends Thread {
		public void run() {
			while(countDown>0){
				try {		
					// Starting at 3, the loop posts code 2 showing 2, then code 2 showing 1, then
					// code 3 at zero, about two seconds in.
					countDown--;
					if(countDown==0){
						handler.sendEmptyMessage(3);
					}else {
						handler.sendEmptyMessage(2);
					}
					TimeRunnable.sleep(1000);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Created during field setup on the main thread, so handleMessage runs where views may be
	 * touched.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://获取图片成功
				try {
					JSONArray arrJs = new JSONArray(msg.obj.toString());
					// The first array element is loaded into jumpImg, with R.drawable.bak as the
					// fallback resource.
					PublicClass.loadPic(IndexAdActivity.this,arrJs.get(0).toString(),
					jumpImg,R.drawable.bak);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			case 1://错误
				break;
			case 2://计时
				jumpText.setText(countDown + "");
				break;
			case 3://跳转首页和完成
				findViewById(R.id.all_view).startAnimation(display);
				//延迟跳转首页
				Message msgTe = new Message();
				msgTe.what = 4;
				// The delay lets the display animation run before finish.
				handler.sendMessageDelayed(msgTe,560);
				break;
			case 4://阻塞跳转首页和完成
				finish();
				break;
			}
		}
	};
}
