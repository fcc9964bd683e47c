/*
 * Shows a screen whose button sends the stored customer id in an HTTP GET on a background thread,
 * then passes the reply text to a main-thread Handler. A reply of exactly "1" stores sybType "1"
 * and opens AutoInvestActivity. Any other reply stores "0" and is passed as webUrl to
 * OpenSybActivity. A failed request leaves the screen open.
 */
package com.android.hsyApp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.android.hsyApp.web.OpenSybActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class AutoAniActivity extends Activity {

	private SharedPreferences sharedPreferences;
	private String custId;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_ani);
		sharedPreferences = getSharedPreferences("hsy_parm",MODE_PRIVATE);
		// With no saved id, the empty default still goes into the query string.
		custId = sharedPreferences.getString("custId","");
		SharedPreferences sharedPreferencesF = getSharedPreferences("hsy_ifFirst",MODE_PRIVATE);
		editor = sharedPreferencesF.edit();
		// Marks in hsy_ifFirst that this screen was shown; commit writes synchronously before
		// returning.
		editor.putString("autoMsg","1");
		editor.commit();
		
		findViewById(R.id.ani_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each click starts a new thread, so repeated clicks send repeated requests.
				new typeRunnable().start();
			}
		});

	}

	private class typeRunnable extends Thread {
		@Override
		public void run() {
			String path = "http://www.invest-service.example/project_openAutoInvestPlan.action?c.custId="
					+ custId + "&c.mobileType=android";

			try {
				// HttpGet对象
				HttpGet get = new HttpGet(path);
				// 创建HttpClient对象
				HttpClient client = new DefaultHttpClient();
				// Only the connect timeout is set, at 10 * 1000 = 10,000 ms.
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				// 执行该请求
				HttpResponse res = client.execute(get);
				String response = EntityUtils.toString(res.getEntity());
				Message message = new Message();
				message.what = 1;
				message.obj = response;
				// The Handler is built with the activity on the main thread, so handleMessage can
				// start activities safely from there.
				hander.sendMessage(message);

			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}

		}
	}

	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A failed request arrives without a response body
				if(msg.obj == null){
					break;
				}
				// The whole body is compared, so a reply like "1\n" takes the web-page branch.
				if(msg.obj.toString().equals("1")){
					// sybType is read from hsy_parm (editor writes hsy_ifFirst)
					sharedPreferences.edit().putString("sybType", "1").commit();
					try {
						Intent intent = new Intent();
						intent.setClass(AutoAniActivity.this, AutoInvestActivity.class);
						startActivity(intent);
						AutoAniActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					sharedPreferences.edit().putString("sybType", "0").commit();
					Intent intent = new Intent();
					intent.putExtra("webUrl", msg.obj.toString());
					intent.setClass(AutoAniActivity.this, OpenSybActivity.class);
					startActivity(intent);
					AutoAniActivity.this.finish();
				}
				break;
			}
		}
	};

}
