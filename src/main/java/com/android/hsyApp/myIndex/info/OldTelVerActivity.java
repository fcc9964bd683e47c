/*
 * Lets the user confirm the phone number saved in the "hsy_parm" preferences before changing it.
 * The screen shows the stored number, requests an SMS code with a 60-second resend countdown, and
 * then sends the entered code for checking. Worker threads do the HTTP calls and the countdown,
 * and report back only through integer messages to the UI-thread handler. The handler shows errors
 * and updates the button label, or opens NewTelVerActivity and finishes this screen once the code
 * is accepted.
 */
package com.android.hsyApp.myIndex.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 旧手机号验证
 */
public class OldTelVerActivity extends Activity {

	private TextView codeBtn, msgView, oldTelView;
	private EditText codeNoView;
	/**
	 * Seconds left before another code may be requested; zero means the code button is active. The
	 * click handler and TimeRunnable both change it.
	 */
	private int codeTime = 0;
	private Animation shake;
	private String telNum, custId;
	private ProgressDialog progressDialog;
	private HttpGet request = new HttpGet();
	private DefaultHttpClient dc = new DefaultHttpClient();
	/**
	 * Maps message codes to UI actions on the main thread: 0 wrong code, 1 verification failed, 2
	 * accepted, 3 connection error, 4 countdown tick, 5 countdown finished.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showMsg("验证码错误");
				msgView.startAnimation(shake);
				break;
			case 1:
				showMsg("对不起验证失败");
				msgView.startAnimation(shake);
				break;
			case 2:
				Intent intent = new Intent();
				intent.setClass(OldTelVerActivity.this, NewTelVerActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so going back from the new-number screen skips
				// the old-number check.
				OldTelVerActivity.this.finish();
				break;
			case 3:
				Toast.makeText(OldTelVerActivity.this, "服务器连接失败", 1000).show();
				break;
			case 4:
				// Reads codeTime when the message is handled, so the label shows the current count
				// rather than the count when the tick was posted.
				codeBtn.setText(codeTime + "秒后重试");
				break;
			case 5:
				codeBtn.setText("获取验证码");
				break;

			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_old_tel_ver);
        SharedPreferences mySharedPreferences = getSharedPreferences("hsy_parm",
				Activity.MODE_PRIVATE);
        // Both values default to an empty string if missing, and are then sent as empty query
        // parameters.
        telNum = mySharedPreferences.getString("phone", "");
        custId = mySharedPreferences.getString("custId", "");
        
		codeBtn = (TextView)findViewById(R.id.code_button);
		msgView = (TextView)findViewById(R.id.old_tel_msg_view);
		oldTelView =(TextView)findViewById(R.id.old_tel);
		codeNoView = (EditText)findViewById(R.id.old_tel_code);
		
		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);
		
		oldTelView.setText(telNum);
		
		bindClick();
	}
	
	/**
	 * 事件
	 */
	private void bindClick(){
		// 获取验证码
		codeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks while a countdown is running are ignored, so at most one code request is
				// sent per 60-second window.
				if(codeTime == 0){
					codeTime = 60;
					new TimeRunnable().start();
					new MyCodeRunnable().start();
				}	
			}
		});
		
		// 验证
		findViewById(R.id.verification_old_tel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code is rejected locally with the shaking hint, and no request is made.
				if(codeNoView.getText().toString().equals("")){
					showMsg("请输入验证码");
					msgView.startAnimation(shake);
				}else{
					msgView.setVisibility(View.GONE);
					// The dialog is not cancelable; MyRunnable dismisses it in its finally block
					// whatever the outcome.
					progressDialog = ProgressDialog.show(OldTelVerActivity.this, "请稍等", "正在请求。。。", true);
					new MyRunnable().start();
				}
			}
		});
	}

	
	/**
	 * 显示提示
	 * @param msg
	 */
	private void showMsg(String msg){
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);
	}
	
	
	/**
	 * 时间计时
	 *
	 */
	public class TimeRunnable extends Thread{

		@Override
		public void run() {
			// Each pass takes one second. Starting at 60, the first pass posts 4 with 59, and the
			// sixtieth pass reaches 0 and posts 5, which ends the loop.
			while(codeTime > 0){
				try {
					codeTime--;
					if(codeTime == 0){
						handler.sendEmptyMessage(5);
					}else{
						handler.sendEmptyMessage(4);
					}
					Thread.sleep(1000);
					
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 验证旧手机号
	 */
	public class MyRunnable extends Thread{ 
		@Override
		public void run() {
				try { 
					// The typed code and stored values are appended to the query string without
					// encoding; an illegal URI character makes URI throw, which is reported as
					// message 3.
					request.setURI(new URI("http://www.invest-app.example/register_vaildOldPhone.action?c.phone="
							+telNum+"&c.verify="+codeNoView.getText().toString()+"&c.custId="+custId));
					HttpResponse res = dc.execute(request);
					String json = EntityUtils.toString(res.getEntity());
					// The server replies with a bare status string: "1" accepted, "2" wrong code,
					// and anything else counts as a failure.
					if(json.equals("1")){//验证通过
						handler.sendEmptyMessage(2);
					}else if(json.equals("2")){//验证码错误
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				}finally{
					progressDialog.dismiss();
				}
		}
	}
	
	/**
	 * 获取验证码
	 */
	public class MyCodeRunnable extends Thread{ 
		@Override
		public void run() {
				try { 
					request.setURI(new URI("http://www.invest-app.example/register_updatePhoneCode.action?c.phone="
							+telNum+"&c.mobileType=android"));
					// The response body is read and discarded; failures are only logged, so the
					// user sees no error and the countdown keeps running.
					EntityUtils.toString(dc.execute(request).getEntity());
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	
	
	
}
