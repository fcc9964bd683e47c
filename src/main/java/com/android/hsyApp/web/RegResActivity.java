/*
 * Success page shown after registration. Its button and Back both make sure a main screen exists
 * and then close this page. The button also opens the account-opening page.
 */
package com.android.hsyApp.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.android.hsyApp.R;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.util.SysApplication;

/**
 * 注册成功页面：注册（RegistActivity、LoginNewActivity）成功并自动登录后打开，
 * 手势设置页面盖在它上面，设置完手势后用户看到本页。
 * 新用户还没有资金账户，按钮带用户去开通；返回则回到主界面。
 */
public class RegResActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg_res);
		SysApplication.getInstance().addActivity(this);// 添加到activity管理

		// 立即开通资金账户
		findViewById(R.id.regres_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The main screen is started before OpenAccountActivity, so the latter sits on
				// top, and closing it returns to the main screen.
				goMain();
				Intent intent = new Intent();
				intent.setClass(RegResActivity.this, OpenAccountActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 主界面已关闭时（从引导页注册）重新打开主界面，避免用户回到引导页
	 */
	private void goMain() {
		IndexActivity index = IndexActivity.indexOnly;
		if (index == null || index.isFinishing()) {
			Intent intent = new Intent();
			intent.putExtra("index", "0");
			intent.setClass(RegResActivity.this, IndexActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so it never falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goMain();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
