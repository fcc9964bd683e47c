/*
 * Shows a summary screen whose figures come from one HTTP request made off the UI thread, and
 * links to two further screens. onCreate binds the views and starts dataRunnable, which fills
 * shared fields and then posts message 2 to the handler. Message 2 writes the text views and
 * starts progressRunnable, whose ticks (message 0) animate the progress circle up to the fetched
 * total. The field lastClick is shared by the two buttons and the back-key handler.
 */
package com.android.hsyApp.prjIndex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.util.RoundProgressBarIndex;
import com.android.hsyApp.util.SysApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class SybIndexActivity extends Activity {
	/**
	 * numAll holds the fetched total; num counts down from it to zero while the circle animates.
	 */
	private int numAll=0,num=0;;
	private SharedPreferences sharedPreferences;
	private TextView progressText;
	RoundProgressBarIndex circle;
	private String canSybAmount,profitDay,profitPerson,yearRate,custId;
	private IndexActivity activity;
	private TextView proDayView,proPerView,rateView,amountView;
	long lastClick=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_syb_index);
		activity = IndexActivity.indexOnly;
		sharedPreferences = getSharedPreferences("hsy_parm", 0);
		custId = sharedPreferences.getString("custId", "");
		circle = (RoundProgressBarIndex)findViewById(R.id.syb_progress);
		progressText = (TextView)findViewById(R.id.progress_text);
		proDayView = (TextView) findViewById(R.id.profit_day);
		proPerView = (TextView) findViewById(R.id.profit_person);
		rateView = (TextView) findViewById(R.id.year_rate);
		amountView = (TextView) findViewById(R.id.can_syb_amount);
		// The request runs on a worker thread, so the views start empty and are filled later when
		// the handler gets message 2.
		new dataRunnable().start();
		findViewById(R.id.syb_inv_go).setOnClickListener(new onClick());
		findViewById(R.id.go_inv_way).setOnClickListener(new onClick());
	}
	class onClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.syb_inv_go:
				// Ignores taps within 1000 ms of the last recorded click or back press, so a
				// double tap opens only one screen.
				if((System.currentTimeMillis() - lastClick)>1000){
					Intent oIntent = new Intent();
					oIntent.setClass(SybIndexActivity.this, SybInvActivity.class);
					startActivity(oIntent);
					// Only this button calls makeBg on the instance stored in
					// IndexActivity.indexOnly.
					activity.makeBg();
					lastClick = System.currentTimeMillis();
				}
				break;
			case R.id.go_inv_way:
				if((System.currentTimeMillis() - lastClick)>1000){
					Intent oIntent = new Intent();
					oIntent.setClass(SybIndexActivity.this, SybInvWayActivity.class);
					startActivity(oIntent);
					lastClick = System.currentTimeMillis();
				}
				break;
			}
		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The displayed value is the number of steps taken so far: with numAll 50, the
				// first tick has num 49 and shows 1, and the last shows 50.
				int trueNum = numAll - num;
				circle.setProgress(trueNum, "");
				progressText.setText(new StringBuilder().append(trueNum).toString());
				break;
			case 2:
				// The daily figure is written only when it is present and not "0".
				if(profitDay!=null&&!profitDay.equals("0")){
					proDayView.setText("您每日收益"+profitDay+"元");
				}
				proPerView.setText(profitPerson);
				rateView.setText(yearRate);
				amountView.setText("可投"+canSybAmount+"元") ;
				// If the fetch failed, num is still 0, so the animation loop does not run.
				new progressRunnable().start();
				break;
			case 1:
				break;
			}
		}
	};
	
	// Counts down so the progress circle animates up to the total
	public class progressRunnable extends Thread {
		@Override
		public void run() {
			// Each step waits 15 ms, so a total of 50 animates in about 750 ms.
			while (num > 0) {
				try {
					--num;
					Thread.sleep(15);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}
	}
	public class dataRunnable extends Thread {
		@Override
		public void run() {
			custId = sharedPreferences.getString("custId", "");
			String url = "http://www.invest-platform.example/project_mobileSybInfo.action?c.type=1";
			// With no stored customer id the request goes out without c.custId, and a placeholder
			// replaces the daily-profit text.
			if(null!=custId&&!custId.equals("")){
				url=url+"&c.custId="+custId;
			}else{
				runOnUiThread(new Runnable() {
					public void run() {
						proDayView.setText("暂无收益");
					}
				});
			}
			HttpGet request = new HttpGet(url);
			try {
				HttpClient client = new DefaultHttpClient();
				// Only the connection timeout is set, at 10 seconds.
				client.getParams().setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String ress = EntityUtils.toString(res.getEntity());
				JSONArray json = new JSONArray(ress);
				// Reads the response as a JSON array by position: 0 per-person profit, 1 rate, 2
				// investable amount, 3 daily profit, 4 the progress total.
				profitDay = json.get(3).toString();
				profitPerson = json.get(0).toString();
				yearRate = json.get(1).toString();
				canSybAmount = json.get(2).toString();
				numAll =Integer.parseInt(json.get(4).toString()) ;
				num = Integer.parseInt(json.get(4).toString()) ;
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
			// Message 2 is sent even after an exception, so the UI update runs with whatever
			// fields were set before the failure.
			handler.sendEmptyMessage(2);
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {          
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	// A first back press shows a toast; a second press within 2000 ms exits through
        	// SysApplication. Because lastClick also records button taps, a back press soon after
        	// a tap exits at once.
        	if((System.currentTimeMillis() - lastClick)>2000){
        		Toast.makeText(this, "再按一次退出程序",Toast.LENGTH_SHORT).show();
        		lastClick =System.currentTimeMillis();
        	}else{
        		SysApplication.getInstance().exit();
        	}
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        } 
    }
}
