/*
 * Shows the customer's account balance and starts a recharge of the amount typed in. onCreate
 * reads the customer id from the "hsy_parm" preferences and starts two worker threads: one checks
 * whether a quick-pay bank card is bound, and the other fetches the balance. Workers report back
 * through the `hander` Handler by `what` code: 0 carries the balance JSON, 1 is any failure, and 2
 * opens the card-binding explanation page. The recharge button checks the input and then starts
 * `MyRunnable`. That thread sends the amount to the server and hands the UTF-8-encoded response
 * body to `HftxInvestActivity` as the "url" extra, then closes this screen.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.SysApplication;
import com.android.hsyApp.web.HftxInvestActivity;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends Activity{

	private TextView myAssetsT;
	private EditText rechargeotal;
	private String custId;
	private TextView msgView;
	private Animation shake;
	/**
	 * Created while the activity is constructed on the main thread, so `handleMessage` runs there
	 * and can touch views that the worker threads must not.
	 */
	private Handler hander = new Handler(){
		public void handleMessage(Message m) {
			switch (m.what) {
			case 0:
				try {
					
					// The body must be a JSON object with a "balance" key. A parse error or a
					// missing key is only logged, and the balance view keeps whatever it showed
					// before.
					JSONObject obj = new JSONObject(m.obj.toString());
					myAssetsT.setText(PublicClass.changeNum(obj.get("balance").toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 1:
				// Sent from the catch block of every worker, so any network or parsing failure
				// shows this toast, not only a timeout. With all three workers failing it can
				// appear three times.
				Toast.makeText(RechargeActivity.this, "服务器连接超时", 1000).show();
				break;
			case 2:
				// Only `IfBindCardRunnable` sends this code, when the server reports no bound
				// card.
				Intent intent = new Intent();
				intent.setClass(RechargeActivity.this,RechargeMsgActivity.class);
				startActivity(intent);
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge);
		SysApplication.getInstance().addActivity(this);
		
		SharedPreferences sharedPre = getSharedPreferences("hsy_parm", 0);
		// A missing key yields an empty string, which is still placed in every request's query.
		custId = sharedPre.getString("custId", "");
		
		myAssetsT = (TextView) findViewById(R.id.balance_total);
		rechargeotal = (EditText) findViewById(R.id.recharge_total);
		msgView = (TextView) findViewById(R.id.rech_msg_view);
		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);
		PublicClass.setPricePoint(rechargeotal);
		rechargeotal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the amount field hides the error text that the recharge button may have
				// shown.
				msgView.setVisibility(View.GONE);
				
			}
		});
		// Both requests run concurrently, so their results reach the handler in either order.
		new IfBindCardRunnable().start();
		new dataRunnable().start();
		findViewById(R.id.recharge_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the exact texts "" and "0" are rejected. Inputs such as "0.00" or "0." pass
				// and are sent to the server.
				if(rechargeotal.getText().toString().equals("") || rechargeotal.getText().toString().equals("0"))
				{
					msgView.setVisibility(View.VISIBLE);
					msgView.setText("请输入正确数字");
					msgView.startAnimation(shake);
				}else{
					new MyRunnable().start();
				}
				
			}
		});
		findViewById(R.id.go_rec_info).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RechargeActivity.this,RechargeInfoActivaty.class);
				startActivity(intent);
				
			}
		});
		
	}
	public class dataRunnable extends Thread{
		public void run() {
			try {
				HttpGet httpGet = new HttpGet("http://www.wealth-platform.example/fnc_showFncAccount.action?cust.id="+custId+"&c.mobileType=android");
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse httpResponse;
				httpResponse = httpClient.execute(httpGet);
				String data = EntityUtils.toString(httpResponse.getEntity());
				Message message = new Message();
				message.what = 0;
				message.obj = data;
				hander.sendMessage(message);
				
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	public class MyRunnable extends Thread{
		public void run() {
			try {
				// The amount is read from the field when the request starts and is appended to the
				// query as typed.
				HttpGet httpGet = new HttpGet("http://www.wealth-platform.example/fnc_netSaveFast.action?c.custId="+custId+"&TransAmt="+rechargeotal.getText().toString()+"&c.mobileType=android");
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse httpResponse;
				httpResponse = httpClient.execute(httpGet);
				Intent intent = new Intent();
				// The whole response body is URL-encoded before it is passed on as the "url"
				// extra.
				String data = URLEncoder.encode(EntityUtils.toString(httpResponse.getEntity()),"utf-8");
				intent.putExtra("url", data);
				intent.putExtra("flag", "recharge");
				intent.setClass(RechargeActivity.this, HftxInvestActivity.class);
				startActivity(intent);
				// Finishing here means that going back from the invest screen does not return to
				// this page.
				finish();
				
				
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	// 未绑定快捷银行卡时弹出说明页
	public class IfBindCardRunnable extends Thread{
		/**
		 * The server reply is a plain body. Null, empty or "0" means no bound card and triggers
		 * the explanation page; any other body does nothing.
		 */
		public void run() {
			String data = null;
			try {
				HttpGet httpGet = new HttpGet("http://www.wealth-platform.example/fnc_showFastBank.action?c.custId="+custId+"&c.mobileType=android");				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse httpResponse;
				httpResponse = httpClient.execute(httpGet);
				data = EntityUtils.toString(httpResponse.getEntity());
				if(data == null || data.equals("0") || data.equals("") ){
					hander.sendEmptyMessage(2);
				}
			}catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
}
