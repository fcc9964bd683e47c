/*
 * Shows a pending purchase passed in through the Intent (shop, goods type, amount) and, after the
 * user confirms, submits the sale for the current student. The button first compares the Intent's
 * "limit" with the amount locally. MyRunnable then posts what 2 with the server reply, or what 1
 * on "-1" or any exception. On what 2, hander URL-encodes the reply and opens HftxInvestActivity
 * with it as the "url" extra and "prjInv" as the flag, then finishes.
 */
package com.android.hsyApp.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.web.HftxInvestActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 快速支付界面
 */
public class PayQuickActivity extends Activity {
	private Intent intent;
	private String traderCustId;
	private String salesNo;
	private String amount;
	private String limit;
	private String custId;
	private TextView goodsType;
	private TextView goodsAmount;
	private TextView shopName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_quick);
		intent = getIntent();
		custId = getSharedPreferences("hsy_parm", 0).getString("custId", "");
		goodsType = (TextView) findViewById(R.id.goods_type);
		goodsAmount = (TextView) findViewById(R.id.goods_amount);
		shopName = (TextView) findViewById(R.id.shop_name);
		limit = intent.getStringExtra("limit");
		amount = intent.getStringExtra("goodsAmount");
		// goodsType may arrive as null or as the literal text "null"; either way the layout's
		// default text stays.
		if(intent.getStringExtra("goodsType")!=null
				&&!intent.getStringExtra("goodsType").equals("null")){
			goodsType.setText(intent.getStringExtra("goodsType"));
		}
		// The amount text is formatted by PublicClass.changeNum before it is shown.
		goodsAmount.setText("消费金额:"+PublicClass.changeNum(amount)+"元");
		shopName.setText(intent.getStringExtra("shopName"));
		traderCustId = intent.getStringExtra("traderCustId");
		salesNo = intent.getStringExtra("salesNo");
		findViewById(R.id.quick_go).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// limit and amount are compared as doubles; limit "20.5" with amount "30" shows
				// the insufficient-balance toast and sends nothing.
				if(Double.parseDouble(limit)<Double.parseDouble(amount)){
					Toast.makeText(PayQuickActivity.this, "账户余额不足", 1000).show();
				}else{
					// The button stays disabled until a failure message (what 1) re-enables it or
					// the activity finishes on success.
					v.setEnabled(false);
					new MyRunnable().start();
				}
			}
		});
	}
	
	/**
	 * what 0 is only parsed and otherwise ignored, what 1 reports failure and re-enables the
	 * button, and what 2 moves on to HftxInvestActivity.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					new JSONArray(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(PayQuickActivity.this, "服务器连接超时", 1000).show();
				findViewById(R.id.quick_go).setEnabled(true);
				break;
			case 2:
				Intent pay = new Intent();
				String params = null;
				try {
					params = URLEncoder.encode(msg.obj.toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pay.putExtra("url", params);
				pay.putExtra("flag", "prjInv");
				pay.setClass(PayQuickActivity.this, HftxInvestActivity.class);
				startActivity(pay);
				finish();
				break;
			}
			};
		};
	
	/**
	 * Queries the sale record for this trader, sale number and customer, and posts the body with
	 * what 0.
	 */
	public class dataRunnable extends Thread{
		public void run() {
			try {
				String url = "http://www.campus-pay.example/student_getSalesSelect.action?tra.traderCustId="+traderCustId+"&tra.salesNo="+salesNo+"&tra.salCustId="+custId+"&c.mobileType=android";
				HttpGet request = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String result = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				hander.sendMessage(msg);
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		};
	};
	public class MyRunnable extends Thread{
		public void run() {
			try {
				String url = "http://www.campus-pay.example/student_salesUpdate.action?tra.traderCustId="+traderCustId+"&tra.salesNo="+salesNo+"&tra.money="+amount+"&tra.salCustId="+custId+"&c.mobileType=android";
				HttpGet request = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String result = EntityUtils.toString(res.getEntity());
				// A body of "-1" is treated like a connection failure, so the user can retry.
				if(!result.equals("-1")){
					Message msg = new Message();
					msg.what = 2;
					msg.obj = result;
					hander.sendMessage(msg);
				}else{
					hander.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		};
	};
}
