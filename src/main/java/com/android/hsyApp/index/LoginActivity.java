/*
 * Runs the login screen: the sign-in button shows a progress dialog and starts a background thread
 * that sends the typed user name and password to the server in a GET query. The thread turns the
 * reply into Handler codes 0–3, which the UI thread handles. On success the user's profile fields
 * are saved to the "hsy_parm" preferences. The "loginFlag" intent extra decides what happens after
 * a successful login, and the register button only opens RegistActivity.
 */
package com.android.hsyApp.index;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.more.MoreIndexActivity;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//登录模块
public class LoginActivity extends Activity {

	private EditText userNameView;
	private EditText mPasswordView;
	private ProgressDialog progressDialog;
	Intent intent;
	/**
	 * Read from the "loginFlag" extra with default 0. On success, 0 opens IndexActivity, 1 shows a
	 * toast, and 2 also relabels MoreIndexActivity.loginBtn. Any other value only finishes the
	 * screen.
	 */
	int flag;//判断是点击登录还是会员中心登录按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These StrictMode policies only log main-thread disk and network access and leaked
		// closables; penaltyLog does not stop the app.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build(); 
		StrictMode.setThreadPolicy(policy); 
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedClosableObjects().penaltyLog().build()); 
		setContentView(R.layout.activity_login);

		userNameView = (EditText) findViewById(R.id.userName);
		mPasswordView = (EditText) findViewById(R.id.password);
		
		intent=getIntent();
		flag=intent.getIntExtra("loginFlag", 0);
		findViewById(R.id.sign_in_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					    // The dialog is shown before the thread starts, and every Handler case
					    // dismisses it.
					    progressDialog=ProgressDialog.show(LoginActivity.this, "请稍等", "验证中",true);		
						new MyRunnable().start();
					}
				});
		
		findViewById(R.id.regist_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent mp = new Intent();
						mp.setClass(LoginActivity.this, RegistActivity.class);
						startActivity(mp);
					}
				});


	}

	/**
	 * Reads both EditText values when run starts, so edits made during the request are not sent.
	 */
	public class MyRunnable extends Thread {
		@Override
		public void run() {
			try {
				// 发送get请求
				HttpGet request = new HttpGet(
						"http://www.app-server.example/login_login.action?cust.loginId="
								+ URLEncoder.encode(userNameView.getText().toString(), "UTF-8")
								+ "&cust.password="
								+ URLEncoder.encode(mPasswordView.getText().toString(), "UTF-8")
								+ "&c.mobileType=android");
				HttpResponse res = new DefaultHttpClient().execute(request);
				String json = EntityUtils.toString(res.getEntity());
				// The server answers plain "-1" for an unknown user and "0" for a wrong password;
				// any other body is parsed as a JSON object. trim absorbs trailing newlines.
				if(json.trim().equals("-1")){
					//用户名不存在
					hander.sendEmptyMessage(1);
				}else if(json.trim().equals("0")){
					//密码错误
					hander.sendEmptyMessage(2);
				}else{
					//存储数据
					JSONObject array = new JSONObject(json);
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"hsy_parm", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("userName", array.getString("loginId"));
					editor.putString("psw", array.getString("password"));
					editor.putString("custId", array.getString("id"));
					editor.putString("name", array.getString("name"));
					editor.putString("phone", array.getString("phone"));
					editor.putString("status", array.getString("status"));
					editor.commit();
					hander.sendEmptyMessage(0);
				}
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				hander.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Created as a field while the activity is constructed on the UI thread, so handleMessage runs
	 * there and may touch views and start activities.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//登录成功
				progressDialog.dismiss();
				if(flag==0){
					Intent it=new Intent();
					it.setClass(LoginActivity.this, IndexActivity.class);
					startActivity(it);
				}else if(flag==1){
					Toast.makeText(LoginActivity.this, "登陆成功", 1000).show();
				}else if(flag==2){
					MoreIndexActivity.loginBtn.setText("注销");
					Toast.makeText(LoginActivity.this, "登陆成功", 1000).show();
				}
				
				// The login screen closes after any success, whatever the flag.
				finish();
				break;
			// Codes 1–3 leave the screen open so the user can retry.
			case 1:
				//用户名不存在
				progressDialog.dismiss();
			    Toast.makeText(LoginActivity.this, "用户名不存在",1000).show();
				break;
			case 2:
				//密码错误
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "密码错误", 1000).show();
				break;
			case 3:
				//登录失败
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "服务器连接超时", 1000).show();
				break;
			}
		}

	};

}
