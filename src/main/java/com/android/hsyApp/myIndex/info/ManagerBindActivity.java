/*
 * Lets the signed-in customer authorize another user, found by mobile number, through two HTTP
 * GETs made one after the other on background threads. Tapping the code button checks the number
 * and starts a lookup, whose reply reaches the handler as what 0. That reply fills userId and sets
 * checkFlag once the user qualifies. Only then does the bind button send custId and userId, with
 * the reply arriving as what 2; an exception in either thread posts what 1. Errors show in msgView
 * with a shake animation.
 */
package com.android.hsyApp.myIndex.info;

import android.app.Activity;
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
import com.android.hsyApp.util.Verification;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ManagerBindActivity extends Activity{
	EditText managerTelText;
	private TextView msgView,codeButton,managerBindBtn;
	private Animation shake;
	private String custId,userId;
	/**
	 * Stays 0 until a lookup succeeds, so the bind button cannot start a request before userId has
	 * been filled.
	 */
	private int checkFlag=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manager_bind);
		managerTelText = (EditText) findViewById(R.id.manager_tel_text);
		msgView = (TextView) findViewById(R.id.manager_msg_view);
		codeButton = (TextView) findViewById(R.id.code_button);
		managerBindBtn = (TextView) findViewById(R.id.manager_bind_btn);
		shake=AnimationUtils.loadAnimation(this,R.anim.animation_error);
		// The current customer's id comes from the "hsy_parm" preferences and is used both in the
		// bind request and in the self-authorization check.
		custId=getSharedPreferences("hsy_parm",MODE_PRIVATE).getString("custId", "");
		codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Verification.isMobile(managerTelText.getText().toString())){
					showMsg("请输入正确的手机号");
				}else{
					// Hides any earlier error before the new request starts.
					msgView.setVisibility(View.GONE);
					new checkRunnable().start();
				}
			}
		});
		managerBindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkFlag==0){
					showMsg("请先认证手机号");
				}else{
					msgView.setVisibility(View.GONE);
					new bindRunnable().start();
				}
			}
		});
		
		findViewById(R.id.manager_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * One shared view holds every error: it is made visible, its text is replaced and the shake
	 * animation replays.
	 */
	private void showMsg(String m){
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(m);
		msgView.startAnimation(shake);
	}

	private class checkRunnable extends Thread{
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.app-server.example/fnc_ShowClerkName.action?c.phone="+ managerTelText.getText().toString()+"&c.mobileType=android");
				HttpClient httpClient = new DefaultHttpClient();
				// CONNECTION_TIMEOUT limits only connection setup, here to 10000 ms.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
				HttpResponse response = httpClient.execute(request);
				String result =EntityUtils.toString(response.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// Any failure, including a timeout or a bad response, reaches the user as the
				// connection-timeout toast.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	private class bindRunnable extends Thread{
		@Override
		public void run() {
			try {
				// userId is the value stored by the last lookup that passed the handler's checks.
				HttpGet request = new HttpGet("http://www.app-server.example/fnc_authoryFriend.action?c.custId="+custId+"&c.userId="+userId+"&c.mobileType=android");
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
				HttpResponse response = httpClient.execute(request);
				String result =EntityUtils.toString(response.getEntity());
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	// what: 0 = phone lookup result, 1 = request failed, 2 = bind result
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// The server replies "-1" for an unknown user and "0" for a user without a
					// fund account; any other reply is parsed as an array of display text, user id
					// and an account flag. For example, ["Li","42","1"] with custId "7" sets
					// userId to "42", shows "Li" on the code button and sets checkFlag to 1.
					if(msg.obj.toString().equals("-1")){
						showMsg("用户不存在");
					}else if(msg.obj.toString().equals("0")){
						showMsg("该用户未开通资金账户无法绑定");
					}else{
						JSONArray json = new JSONArray(msg.obj.toString());
						if(json.get(2).equals("0")){
							showMsg("该用户未开通资金账户无法绑定");
						}else{
							userId=json.get(1).toString();
							// Rejects authorizing oneself; the button text and checkFlag are left
							// unchanged.
							if(userId.equals(custId)){
								showMsg("不能授权给自己");
							}else{
								codeButton.setText(json.get(0).toString());
								checkFlag=1;
							}
				        }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
			    Toast.makeText(ManagerBindActivity.this, "服务器连接超时", 1000).show();
				break;
			case 2:
				// "1" means the bind succeeded and closes the screen; "-1" means already
				// authorized; any other reply is shown as a timeout.
				if(msg.obj.toString().equals("1")){
					Toast.makeText(ManagerBindActivity.this, "绑定成功", 1000).show();
					finish();
				}else if(msg.obj.toString().equals("-1")){
					showMsg("您已授权过该用户");
				}else{
					showMsg("服务器连接超时");
				}
				break;
			default:
				break;
			}
		}
	};
}
