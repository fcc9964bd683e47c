/*
 * Shows a shop's invitation to the current customer and lets them accept or reject it through a
 * server call. onCreate reads the shop id, shop name and boss name from the launching intent, and
 * the customer id from the "hsy_parm" preferences. Each button shows a progress dialog and starts
 * a worker thread that sends a GET with both ids. A body of exactly "1" posts message 0 (accept)
 * or 1 (reject) to the handler; any other body or an exception posts 2. The handler runs on the
 * main thread, shows a toast, and for 0 or 1 refreshes the merchant home page and closes this
 * screen.
 */
package com.android.hsyApp.Merchant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ReceiveInvitationActivity extends Activity {
	private TextView view1;
	private TextView refuseBtn;
	private TextView agreeBtn;
	private TextView view2;

	private ProgressDialog progressDialog;
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private String shopId;
	private String custId;
	private MerchantIndexNewActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_receive_invitation);
		view1 = (TextView) findViewById(R.id.comName);
		view2 = (TextView) findViewById(R.id.perName);
		agreeBtn = (TextView) findViewById(R.id.agree_btn);
		refuseBtn = (TextView) findViewById(R.id.refuse_btn);
		activity = MerchantIndexNewActivity.mIndexActivity;// 商户首页实例，用于处理后刷新
		Intent intent = getIntent();
		shopId = intent.getStringExtra("shopId");
		view1.setText(intent.getStringExtra("shopName"));
		view2.setText(intent.getStringExtra("bossName"));
		// When no custId has been stored, the empty default is sent as an empty tra.assCustId
		// parameter.
		custId = getSharedPreferences("hsy_parm", MODE_PRIVATE).getString(
				"custId", "");
		agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is kept in a field so the worker thread's finally block can dismiss
				// it whether the request succeeds or fails.
				progressDialog = ProgressDialog.show(
						ReceiveInvitationActivity.this, "请稍等", "正在获取数据...", true);
				new MyRunnable().start();
			}
		});
		refuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(
						ReceiveInvitationActivity.this, "请稍等", "正在获取数据...", true);
				new RefuseRunnable().start();
			}
		});
	}

	/**
	 * Created on the main thread, so messages posted from the worker threads run their UI work
	 * here. Codes: 0 accepted, 1 rejected, 2 failure. A failure only shows a toast and leaves the
	 * screen open, so the user can press a button again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ReceiveInvitationActivity.this, "您已接收邀请", 1000)
						.show();
				activity.refresh();
				finish();
				break;
			case 1:
				Toast.makeText(ReceiveInvitationActivity.this, "您已拒绝邀请", 1000)
						.show();
				activity.refresh();
				finish(); 
				break;
			case 2:
				Toast.makeText(ReceiveInvitationActivity.this, "服务器连接失败", 1000)
						.show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * String.valueOf turns a null id into the text "null" before encoding. UTF-8 form encoding
	 * turns "a b&c" into "a+b%26c", so an id can't split the query string.
	 */
	private static String encodeParam(String value)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	private class MyRunnable extends Thread {
		public void run() {
			try {
				HttpGet httpGet = new HttpGet("http://www.app-server.example"
						+ "/student_acceptInvite.action?tra.assCustId="
						+ encodeParam(custId) + "&tra.traderCustId="
						+ encodeParam(shopId)
						+ "&c.mobileType=android");
				HttpClient httpClient = new DefaultHttpClient();
				// This sets only the 10-second limit for opening the connection; it does not limit
				// how long reading the response takes.
				httpClient.getParams().setParameter("http.connection.timeout",
						10000);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// The whole body must equal "1"; a body such as "1\n" counts as a failure.
				if (EntityUtils.toString(httpResponse.getEntity()).equals("1")) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (Exception ex) {
				handler.sendEmptyMessage(2);
				ex.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	private class RefuseRunnable extends Thread {
		public void run() {
			// Same request flow as MyRunnable, but it calls the neglectInvite action and reports
			// success as message 1.
			try {
				HttpGet httpGet = new HttpGet("http://www.app-server.example"
						+ "/student_neglectInvite.action?tra.assCustId="
						+ encodeParam(custId) + "&tra.traderCustId="
						+ encodeParam(shopId)
						+ "&c.mobileType=android");
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout",
						10000);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (EntityUtils.toString(httpResponse.getEntity()).equals("1")) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (Exception ex) {
				handler.sendEmptyMessage(2);
				ex.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		} 
	}
}
