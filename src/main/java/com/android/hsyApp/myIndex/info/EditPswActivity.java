/*
 * Lets the user change their password. Submitting checks that the old password is non-empty and
 * that the new one passes Verification.isPsw, then MyRunnable sends custId and both URL-encoded
 * passwords in a GET request. handler reads the body: "2" means the old password is wrong; "1"
 * means success, so an MD5 of the new password is saved under "psw" and the screen closes;
 * anything else is shown as a timeout. Every error goes through showMsg plus a shake animation on
 * one shared label. Closing by button or back key plays an exit animation and calls finish 300 ms
 * later.
 */
package com.android.hsyApp.myIndex.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.Verification;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 修改密码界面
 * 
 */
public class EditPswActivity extends Activity {

	/**
	 * resMsgView is the single error label used for every validation and server message.
	 */
	private TextView  showPswBtn, resBtn, resMsgView;
	private EditText oldPsw,newPsw;
	Animation shake;
	private String custId;
	/**
	 * The "hsy_parm" preferences: custId is read from them here, and "psw" is written to them
	 * after a successful change.
	 */
	SharedPreferences sharedPreferences;
	
	private ViewGroup framePage; // 页面层次
	private Animation head_in; // Activity进入动画
	private Animation bottom_out; // Activity结束动画
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_psw);

		// 获取展示错误提示的控件，和抖动动画
		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);
		resMsgView = (TextView) findViewById(R.id.res_msg_view);
		// 获取页面层次
		framePage = (ViewGroup) findViewById(R.id.frame_all);
		sharedPreferences = this.getSharedPreferences("hsy_parm",
				Context.MODE_PRIVATE);
		
		custId = sharedPreferences.getString("custId", "");
		// 应用入场动画
		head_in = AnimationUtils.loadAnimation(this, R.anim.animation_head_in_fast);
		framePage.startAnimation(head_in);
		// 页面出去动画
		bottom_out = AnimationUtils.loadAnimation(this, R.anim.animation_bottom_out_fast);

		// 获取控件
		oldPsw = (EditText) findViewById(R.id.old_psw);
		newPsw = (EditText) findViewById(R.id.new_psw);

		showPswBtn = (TextView) findViewById(R.id.showPsw);

		resBtn = (TextView) findViewById(R.id.res_button);

		bindClick();

	}

	/** 绑定事件 */
	private void bindClick() {

		// Shared close listener, attached to the res_close view.
		View.OnClickListener finishListener = new View.OnClickListener() {
			public void onClick(View v) {
				// 关闭当前Activity
				myFinish();
			}
		};
		// 点击显示密码
		showPswBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the new-password field is passed, so the old password stays hidden.
				PublicClass.showPsw(showPswBtn, newPsw);

			}
		});
		resBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The old password is only checked for emptiness; the new password's format rule
				// lives in Verification.isPsw.
				if (oldPsw.getText().toString().equals("")) {
					showMsg(resMsgView, oldPsw, "请输入原密码");
					resMsgView.startAnimation(shake);
					return;
				}
				if (!Verification.isPsw(newPsw.getText().toString())) {
					showMsg(resMsgView, newPsw, "密码只能由 6~32 位数字，字母及常用符号组成");
					resMsgView.startAnimation(shake);
					return;
				}
				// The thread reads both EditTexts while it runs, so text edited after tapping can
				// change what is sent.
				new MyRunnable().start();
			}
		});

		findViewById(R.id.res_close).setOnClickListener(finishListener);
	}

	/**
	 * 显示错误信息并设置焦点事件
	 */
	private void showMsg(final TextView msgView, final View focuView,
			final String msg) {
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);

		// The view is made focusable in touch mode before requesting focus, so focus can be taken
		// even after a touch.
		focuView.setFocusable(true);
		focuView.setFocusableInTouchMode(true);
		focuView.requestFocus();
		focuView.requestFocusFromTouch();
		// One-shot listener: the next focus change on the field hides the message and removes the
		// listener itself.
		focuView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				msgView.setVisibility(View.GONE);
				focuView.setOnFocusChangeListener(null);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		framePage.startAnimation(bottom_out);
	}

	private void myFinish() {
		// Starts the slide-out animation and delays finish by 300 ms so the animation is visible
		// before the Activity closes.
		framePage.startAnimation(bottom_out);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 300);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for every key code keeps all keys from the default Activity handling, so
		// back closes the screen only through myFinish.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			myFinish();
			break;
		}
		return true;
	}

	/** 获取服务器 数据 */
	public class MyRunnable extends Thread {
		public void run() {
			try {

				// 设置请求的路径
				HttpGet request = new HttpGet("http://www.lending.example/register_updatePassword.action?c.custId="+ custId + "&c.oldPassword="+URLEncoder.encode(oldPsw.getText().toString(), "UTF-8")+"&c.newPassword="+URLEncoder.encode(newPsw.getText().toString(), "UTF-8")+"&c.mobileType=android" );
				HttpClient client = new DefaultHttpClient();

				// 设置请求超时10秒钟
				client.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				// 用client对象来执行请求
				HttpResponse res = client.execute(request);
				// 解析请求的数据
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);

			} catch (Exception e) {
				// Any exception, including encoding or network errors, is reported as what 1.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// 服务器响应请求成功
				if (msg.obj.toString().equals("2")) {
					// 原密码错误
					showMsg(resMsgView, oldPsw, "原密码错误");
					resMsgView.startAnimation(shake);

				} else if (msg.obj.toString().equals("1")) {
					// 修改成功，保存新密码的摘要
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// Stores the MD5 digest of the new password rather than the text itself.
					editor.putString("psw", PublicClass.MD5(newPsw.getText().toString()));
					editor.commit();

					Toast.makeText(EditPswActivity.this, "修改成功",
							1000).show();
					// Calls finish directly, skipping myFinish's delay; the exit animation is
					// still started from onDestroy.
					finish();

				} else {
					// 其他异常
					showMsg(resMsgView, oldPsw, "服务器连接超时");
					resMsgView.startAnimation(shake);
				}

				break;
			case 1:
				// 请求失败
				showMsg(resMsgView, oldPsw, "服务器连接超时");
				resMsgView.startAnimation(shake);
				break;
			}
		}
	};

}
