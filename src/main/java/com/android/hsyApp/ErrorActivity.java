/*
 * Shows a retry screen that either relaunches IndexActivity or exits the app. Retry starts
 * IndexActivity with an "index" extra and FLAG_ACTIVITY_CLEAR_TOP, then finishes this screen. Back
 * must be pressed twice within two seconds before SysApplication.exit() is called.
 */
package com.android.hsyApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.util.SysApplication;

/**
 * 网络错误页面：首页轮播图获取失败时由IndexActivity打开，底下的主界面没有标签，
 * 点击重试重新启动主界面。
 */
public class ErrorActivity extends Activity {
	/**
	 * Time of the last back press that showed the hint. It starts at 0, so the first press always
	 * shows the hint.
	 */
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_error);
		SysApplication.getInstance().addActivity(this);// 添加到activity管理

		// 重试：带上index参数重新进入主界面（不再跳引导页），重新登录并获取轮播图
		findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("index", "0");
				intent.setClass(ErrorActivity.this, IndexActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 关闭没有标签的旧主界面
				startActivity(intent);
				finish();
			}
		});
	}

	// 下面的主界面是空白的，返回键两次退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, presses at 10,000 ms and 11,500 ms are 1,500 ms apart, so exit is
			// called. A press at 12,500 ms would only show the hint again and reset the timer.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				SysApplication.getInstance().exit();
			}
			// Back is always consumed, so this screen never closes by back onto the blank
			// interface beneath it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
