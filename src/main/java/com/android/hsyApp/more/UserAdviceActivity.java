/*
 * Collects a feedback message and submits it to the server on a background thread, using the
 * stored customer id as the user id. The form closes only after the server answers exactly "1".
 * Any other answer or a failed request shows a failure toast and leaves the text in place.
 */
package com.android.hsyApp.more;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.hsyApp.R;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class UserAdviceActivity extends Activity{
	
	private SharedPreferences mySharedPreferences;

	private String userName;

	private String msg;
	
	private EditText msgText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before
														// setContentView

		setContentView(R.layout.activity_user_advice);
		
		mySharedPreferences = getSharedPreferences("hsy_parm",
				Activity.MODE_PRIVATE);
		// Holds the customer id despite its name; when nobody is logged in it is empty and is sent
		// as an empty user id.
		userName = mySharedPreferences.getString("custId", "");
		msgText = (EditText)findViewById(R.id.message_text);
		findViewById(R.id.to_advice).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				msg = msgText.getText().toString();
				// Whitespace-only input counts as empty and is not sent.
				if(!msg.trim().equals("")){
					new MyRunnable().start();
				}else{
					Toast.makeText(UserAdviceActivity.this, "请输入意见", 1000).show();
				}
			}
		});

	}
	
	/**
	 * Constructed in the click handler on the UI thread, so its handler field binds to the main
	 * looper, and the toasts and finish run there. Each click starts a new thread.
	 */
	public class MyRunnable extends Thread {

		@Override
		public void run() {
			// Encoded twice, so "a b" becomes "a+b" and then "a%2Bb". The result overwrites the
			// shared msg field, which the next click reloads from the text box.
			msg = URLEncoder.encode(URLEncoder.encode(msg.trim()));
			HttpGet request = new HttpGet("http://www.finance.example/register_toMobileAdvice.action?"
					+ "advice.userid=" + userName + "&advice.msg=" + msg
					+ "&advice.mobiletype=android");
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String moreData = EntityUtils.toString(res.getEntity());
				// Only a body of exactly "1" counts as success.
				if (moreData.equals("1")) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(0);
				e.printStackTrace();
			}
		}
		
		private android.os.Handler handler = new android.os.Handler() {
			
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(UserAdviceActivity.this, "提交失败请稍后再试",
							1000).show();
					break;
				case 1:
					Toast.makeText(UserAdviceActivity.this, "您的建议已提交",
							1000).show();
					finish();
					break;
				}
			};
		};
	}

}
