/*
 * Loads a percent-decoded payment URL in a WebView and inspects each navigation for success or
 * failure markers. On a match it opens a result screen, InvResActivity for "prjInv" or "traInv"
 * and UsualResActivity otherwise, passing the message and a "0" or "-1" flag, then finishes. Any
 * other link is loaded in place.
 */
package com.android.hsyApp.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 汇付天下投资
 * 
 */
public class HftxInvestActivity extends Activity {
	// 用于显示网页
	private WebView webview;
	/**
	 * Holds the start address, decoded before loading.
	 */
	String url;
	// 用于判断投标成功之后回到哪个界面
	String flag;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content view is set, which happens below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		webview = new WebView(this);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true); // 允许JS执行
		// 允许JS自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		url = intent.getStringExtra("url"); // 接收传入参数

		flag = intent.getStringExtra("flag");

		// The flag extra must be present, since equals on null throws. "slbInv" pages get a wide
		// viewport and zoom controls.
		if (flag.equals("slbInv")) {
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSupportZoom(true); // 支持缩放
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);
		}
		// URL解码
		try {
			// Decodes once, e.g. "%3A" becomes ":", before loading.
			url = java.net.URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		webview.loadUrl(url);
		setContentView(webview);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bl = false;
				String content = null;
				try {
					// A malformed escape throws IllegalArgumentException; returning false then
					// lets the WebView load the URL itself.
					content = java.net.URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return false;
				}
				Intent intent = new Intent();
				// Default result screen, replaced for project and transfer investments.
				Class<?> Cls = UsualResActivity.class;
				intent.putExtra("invFlag", flag);
				if (flag.equals("prjInv")) {
					Cls = InvResActivity.class;
				} else if (flag.equals("traInv")) {
					Cls = InvResActivity.class;
				}
				// The message is the text after the last colon, so "…成功提示信息:abc" yields "abc"; a
				// message containing a colon keeps only its final segment.
				if (content.indexOf("成功提示信息:") != -1) {
					String msg = content.substring(
							content.lastIndexOf(":") + 1, content.length());
					intent.putExtra("msg", msg);
					intent.putExtra("flag", "0");
					intent.setClass(HftxInvestActivity.this, Cls);
					startActivity(intent);
					finish();
				} else if (content.indexOf("失败提示信息:") != -1) {
					String msg = content.substring(
							content.lastIndexOf(":") + 1, content.length());
					intent.putExtra("msg", msg);
					intent.putExtra("flag", "-1");
					intent.setClass(HftxInvestActivity.this, Cls);
					startActivity(intent);
					finish();
				} else {
					// Not a result link, so it is loaded here, and returning true marks it as
					// handled.
					webview.loadUrl(url);
					bl = true;
				}
				return bl;
			}
		});
	}

}
