/*
 * Runs the account registration screen for a mobile number. It checks the input, then runs network
 * calls on worker threads: one asks for an SMS verification code and starts a 60-second countdown,
 * and another submits the registration. Worker threads report results as integer codes to
 * resHandler, which updates the UI on the main thread. On success, the returned profile is saved
 * to shared preferences. codeTime is shared between the click handlers and the worker threads, and
 * it gates how often a code can be requested.
 */
package com.android.hsyApp.index;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.hsyApp.R;
import com.android.hsyApp.more.GestureSetActivity;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.Verification;
import com.android.hsyApp.web.RegResActivity;
import com.android.hsyApp.web.WebUsualActivity;

import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegistActivity extends Activity {
	private ViewGroup framePage;
	private Animation head_in,bottom_out;
	private EditText registUserName,registPsw,registCode,invitationCode;
	private TextView resMsgView,showPswBtn,codeBtn,resBtn,userAgree;
	Animation shake;
	/**
	 * Invitation-code field state: 0 means hidden and 1 means shown, toggled by the inv_btn click
	 * handler.
	 */
	private int showFlag = 0;
	/**
	 * One request object and one client are reused by the registration and code threads; each sets
	 * the URI and then executes.
	 */
	private HttpGet request=new HttpGet();
	private DefaultHttpClient dc = new DefaultHttpClient();
	/**
	 * codeTime is 0 when idle, -1 while the code request is in flight, and 1 to 60 while the
	 * countdown runs. It is volatile so that writes from worker threads are seen by the UI thread.
	 */
	private volatile int codeTime = 0;
	private ProgressDialog progressDialog;
	/**
	 * Time of the last accepted tap on the user agreement, used to ignore repeat taps.
	 */
	long lastClick;
	//处理Handler消息
	private Handler resHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 means registration succeeded; 0 means a failure reported as a timeout; -1,
			// -2 and -3 are server rejections shown next to a field; 2 and 3 are countdown ticks
			// and the countdown end.
			switch(msg.what){
			case 1:
				Toast.makeText(RegistActivity.this, "注册成功已自动登录", 1000).show();
				Intent intent = new Intent();
				intent.setClass(RegistActivity.this, RegResActivity.class);
				startActivity(intent);
				
				// The same intent is reused, so GestureSetActivity is started second and sits on
				// top of RegResActivity; this page then finishes.
				intent.setClass(RegistActivity.this, GestureSetActivity.class);
				startActivity(intent);
				RegistActivity.this.finish();
				break;
			case 0:
				Toast.makeText(RegistActivity.this, "服务器连接超时", 1000).show();
				break;
			case -1:
				showMsg(resMsgView,registUserName,"注册用户已存在");
				resMsgView.startAnimation(shake);
				break;
			case -2:
				showMsg(resMsgView,registUserName,"手机号码已存在");
				resMsgView.startAnimation(shake);
				break;
			case -3:
				showMsg(resMsgView,registCode,"验证码不正确");
				resMsgView.startAnimation(shake);
				break;
			case 2:
				// Shows codeTime as it is when the message is handled, for example "59秒后重试" after
				// the first tick.
				codeBtn.setText(codeTime+"秒后重试");
				break;
			case 3:
				codeBtn.setText("获取验证码");
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_regist);
		
		//抖动动画效果
		shake = AnimationUtils.loadAnimation(RegistActivity.this, R.anim.animation_error);
		//错误信息显示
		resMsgView = (TextView) findViewById(R.id.res_msg_view);
		//用户协议
		userAgree = (TextView) findViewById(R.id.user_agree);
		
		//整个页面控件
		framePage= (ViewGroup) findViewById(R.id.frame_all);
		//自顶向下动画效果
		head_in = AnimationUtils.loadAnimation(this, R.anim.animation_head_in_fast);
		//添加进首页动画效果
		framePage.startAnimation(head_in);
		// bottom_out is played by both myFinish and onDestroy.
		bottom_out = AnimationUtils.loadAnimation(RegistActivity.this, R.anim.animation_bottom_out_fast);
		
		//注册账号
		registUserName=(EditText) findViewById(R.id.regist_tel_input);
		//注册密码
		registPsw=(EditText) findViewById(R.id.regist_psw);
		//注册验证码
		registCode=(EditText) findViewById(R.id.regist_code_input);
		//显示密码
		showPswBtn = (TextView) findViewById(R.id.showPsw);
		//验证码按钮
		codeBtn = (TextView) findViewById(R.id.code_button);
		//注册按钮
		resBtn = (TextView) findViewById(R.id.res_button);
		//邀请码
		invitationCode = (EditText) findViewById(R.id.regist_inv_code);
		//绑定按钮事件
		bindClick();
		
	}
	
	/*
	 * 绑定按钮事件
	 * */
	private void bindClick(){
		//关闭页面
		final View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFinish();
            }
         };
		//显示密码
		showPswBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PublicClass.showPsw(showPswBtn,registPsw);
			}
		});
		//显示邀请码
		findViewById(R.id.inv_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(showFlag == 0){
					showFlag = 1;
					invitationCode.setVisibility(View.VISIBLE);
				}else{
					showFlag = 0;
					invitationCode.setVisibility(View.GONE);
				}
			}
		});
		//获取验证码按钮
		codeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!Verification.isMobile(registUserName.getText().toString())){
					showMsg(resMsgView,registUserName,"请您输入有效的手机号码");
					resMsgView.startAnimation(shake);
				}else if(codeTime == 0){
					codeTime = -1;
					new MyCodeRunnable().start();
				}
			}
		});
		//用户协议
		userAgree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps within 1000 ms of the last opening are ignored. lastClick starts at 0, so
				// the first tap always passes.
				if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
				Intent intent = new Intent();
				intent.putExtra("webTitle", "用户协议");
				intent.putExtra("webUrl", "http://www.regservice.example/register_agree.action?c.mobileType=android");
				intent.setClass(RegistActivity.this, WebUsualActivity.class);
				startActivity(intent);
				lastClick = System.currentTimeMillis();
			}
		});
		//注册
		resBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The checks run in order: phone, then password, then a non-empty code. The first
				// failure shows its message and focuses its field. The registration thread starts
				// only when all three pass.
				if(!Verification.isMobile(registUserName.getText().toString())){
					showMsg(resMsgView,registUserName,"请您输入有效的手机号码");
					resMsgView.startAnimation(shake);
				}else if(!Verification.isPsw(registPsw.getText().toString())){
					showMsg(resMsgView,registPsw,"密码只能由 6~32 位数字，字母及常用符号组成");
					resMsgView.startAnimation(shake);
				}else if(registCode.getText().toString().equals("")){
					showMsg(resMsgView,registCode,"请输入验证码");
					resMsgView.startAnimation(shake);
				}else{
					new MyResRunnable().start();
				}
			}
		});
		findViewById(R.id.res_close).setOnClickListener(finishListener);
	}
	private void showPsw(TextView tv,EditText ed){
		if(tv.getText().toString().equals("显示")){
			tv.setText("隐藏");
			ed.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			tv.setText("显示");
			ed.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
	/**
	 * Shows the message and forces focus onto the field. It then installs a one-shot listener that
	 * hides the message and removes itself on that field's next focus change.
	 */
	private void showMsg(final TextView msgView,final View focuView,String msg){
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);
		focuView.setFocusable(true); 
		focuView.setFocusableInTouchMode(true); 
		focuView.requestFocus(); 
		focuView.requestFocusFromTouch(); 
		focuView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View arg0, boolean arg1) {
				
				msgView.setVisibility(View.GONE);
				focuView.setOnFocusChangeListener(null);
			}
		});
	}
	/*
	 * 销毁时执行退出动画
	 * */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		framePage.startAnimation(bottom_out);
	}
	/*
	 * 先执行退出动画后退出activity
	 * */
	private void myFinish(){
		framePage.startAnimation(bottom_out);
		// Finishing is delayed by 300 ms so that the exit animation is visible before the activity
		// closes.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				RegistActivity.this.finish();
			}
		}, 300);
	}
	/*
	 * 按返回按钮出发退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back gives the animated exit. Returning true consumes every key, not only Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myFinish();
		}
		return true;
	}
	/*
	 * 注册线程
	 * */
	public class MyResRunnable extends Thread{
	     @Override
	     public void run() {
	             try{
					   // The phone number is sent as loginId and phone for both the cust and c
					   // parameters. Password, code and invitation code are URL-encoded. The push
					   // registration ID is sent as the device id.
					   request.setURI(new URI("http://www.regservice.example/reg_addMobile.action?cust.loginId="+registUserName.getText().toString()
			                                +"&cust.password="+URLEncoder.encode(registPsw.getText().toString(), "UTF-8")+"&cust.phone="+registUserName.getText().toString()
			                                +"&c.loginId="+registUserName.getText().toString()
			                                +"&c.phone="+registUserName.getText().toString()
			                                +"&c.yzm="+URLEncoder.encode(registCode.getText().toString(), "UTF-8")
			                                +"&cust.invitCode="+URLEncoder.encode(invitationCode.getText().toString(), "UTF-8")
			                                +"&c.mobileType=android"+"&c.mobileId="+JPushInterface.getRegistrationID(RegistActivity.this)));
		             HttpResponse res = dc.execute(request);
		             String json = EntityUtils.toString(res.getEntity());
		             // Trimmed replies "-3", "-2", "-1" and "0" map to the handler codes of the
		             // same value. Any other reply is parsed as a JSON profile.
		             if(json.trim().equals("-3")){
		            	 resHandler.sendEmptyMessage(-3);
		             }else if(json.trim().equals("-2")){
		            	 resHandler.sendEmptyMessage(-2);
		             }else if(json.trim().equals("-1")){
		            	 resHandler.sendEmptyMessage(-1);
		             }else if(json.trim().equals("0")){
		            	 resHandler.sendEmptyMessage(0);
		             }else{
		            	 JSONObject array = new JSONObject(json);
		            	 // Profile fields go into the private "hsy_parm" preferences with wxflag
		            	 // set to "0". getString throws if a key is absent; that exception is
		            	 // caught below and shown as code 0.
		            	 SharedPreferences mySharedPreferences= getSharedPreferences("hsy_parm", 
			                        Activity.MODE_PRIVATE); 
			                SharedPreferences.Editor editor = mySharedPreferences.edit(); 
			                editor.putString("userName", array.getString("loginId")); 
			                editor.putString("psw", array.getString("password")); 
			                editor.putString("custId", array.getString("id")); 
			                editor.putString("name", array.getString("name")); 
			                editor.putString("phone", array.getString("phone")); 
			                editor.putString("status", array.getString("status")); 
			                editor.putString("unionId", array.getString("unionId")); 
			                editor.putString("openId", array.getString("openId")); 
			                editor.putString("headImageUrl", array.getString("headImgUrl")); 
			                editor.putString("nickName", array.getString("nickName")); 
			                editor.putString("wxflag", "0"); 
			                editor.commit();	
		            	 resHandler.sendEmptyMessage(1);
		             }
		             }catch(Exception e){
		               e.printStackTrace();
		               // Any failure (URI, network, encoding or JSON) is reported as code 0, the
		               // timeout toast.
		               resHandler.sendEmptyMessage(0);
		             }
	  }
	}
	/*
	 * 注册验证码
	 * */
	public class MyCodeRunnable extends Thread{
	     @Override
	     public void run() {
	             try{
					    // The first call checks the phone number. Only an exact "1" (untrimmed)
					    // goes on to send the code.
					    request.setURI(new URI("http://www.regservice.example/ajax_telephoneVerify.action?c.phone="+registUserName.getText().toString()
                                +"&c.mobileType=android"));
		             HttpResponse res = dc.execute(request);
		             String json = EntityUtils.toString(res.getEntity());
		             if(json.equals("1")){
		            	 //发送验证码
		            	 request.setURI(new URI("http://www.regservice.example/ajax_regCard.action?c.phone="+registUserName.getText().toString()
		                                +"&c.mobileType=android"));
		            	 // Sends the code and reads the reply without using it. The countdown then
		            	 // starts from 60.
		            	 EntityUtils.toString(dc.execute(request).getEntity());
		            	 codeTime = 60;
		            	 new TimeRunnable().start();
		             }else{
		            	 // Any other check reply returns to idle and shows the "phone number
		            	 // exists" message.
		            	 codeTime = 0;
		            	 resHandler.sendEmptyMessage(-2);
		             }
		             }catch(Exception e){
		               // On an exception, codeTime returns to 0 so the button works again; no
		               // message is shown.
		               codeTime = 0;
		               e.printStackTrace();
		             }
	  }
	}
	/*
	 * 验证码倒计时
	 * */
	public class TimeRunnable extends Thread{
		@Override
		public void run() {
			// The loop decrements before sleeping. Starting at 60, ticks 59 down to 1 send code 2.
			// Reaching 0 sends code 3, and the loop ends after one more sleep, so the countdown
			// takes about 60 seconds.
			while(codeTime>0){
				try {
					codeTime = codeTime - 1;
					if(codeTime == 0){
						resHandler.sendEmptyMessage(3);
					}else{
						resHandler.sendEmptyMessage(2);
					}
					Thread.sleep(1000);
				} catch (Exception e) {
					// A failed sleep shows the timeout toast, and counting goes on from the
					// current value.
					resHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
	  }
	 }
	}
}
