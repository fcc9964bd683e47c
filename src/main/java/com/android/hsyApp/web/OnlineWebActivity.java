/*
 * Shows a web page in a WebView: the webUrl extra when one is given, otherwise the help address.
 * Links open in the same view, except tel: links, which go to the dialer. Back steps through page
 * history before closing. When the page closes while the main screen is still live, the floating
 * button service is asked to show again and is given the screen width.
 */
package com.android.hsyApp.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.hsyApp.R;
import com.android.hsyApp.index.FloatingWindowService;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.util.Constant;
import com.android.hsyApp.util.SysApplication;

/**
 * 在线帮助（在线客服）页面，由更多页面和浮动帮助按钮打开。
 * 打开前浮动按钮已隐藏，关闭时重新显示。
 */
public class OnlineWebActivity extends Activity {
	/** 在线帮助页面地址 */
	public static final String ONLINE_URL = Constant.serverIp + "/help/online.html";
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_online_web);
		SysApplication.getInstance().addActivity(this);// 添加到activity管理

		String url = getIntent().getStringExtra("webUrl");// 调用者可传入地址，默认在线帮助
		if (url == null || url.equals("")) {
			// A missing or empty extra falls back to the help address.
			url = ONLINE_URL;
		}

		webview = (WebView) findViewById(R.id.web_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) { // 电话链接交给拨号界面
					try {
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
					} catch (Exception e) {
						// A failure to start the dialer is only logged; the link is still consumed
						// and the page stays.
						e.printStackTrace();
					}
				} else {
					view.loadUrl(url); // 其他链接在本页面打开
				}
				// Returning true claims every link, so the WebView never navigates on its own.
				return true;
			}
		});
		webview.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// 关闭帮助页面后重新显示浮动按钮（程序退出时主界面已关闭，不再显示）
		IndexActivity index = IndexActivity.indexOnly;
		if (index != null && !index.isFinishing()) {
			showFloat();
		}
		super.onDestroy();
	}

	private void showFloat() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Intent show = new Intent(this, FloatingWindowService.class);
		show.putExtra("operation", FloatingWindowService.OPERATION_SHOW);
		// The service receives the screen width in pixels along with the show request.
		show.putExtra("width", dm.widthPixels);
		startService(show);
	}
}
