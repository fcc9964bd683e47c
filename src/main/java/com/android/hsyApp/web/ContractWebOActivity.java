/*
 * Displays the agreement page with fixed flag 1 and type 7 for the customer id stored in
 * preferences, sending no project or investment id, and keeps any followed links inside the same
 * WebView.
 */
package com.android.hsyApp.web;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.hsyApp.R;

public class ContractWebOActivity extends Activity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contract_web_o);
		// 获取本地数据
		SharedPreferences sp = this.getSharedPreferences("hsy_parm",
				Context.MODE_PRIVATE);
		// Falls back to "", which is then sent as an empty custId parameter.
		String custId = sp.getString("custId", "");
		webview = (WebView) findViewById(R.id.contract_webview_s);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String url = "http://www.lending-site.example/register_agreeCust.action?c.flag="
				+ 1 + "&c.type=" + 7 + "&c.custId=" + custId
				+ "&c.mobileType=android";
		webview.loadUrl(url);
		// Returning true after loading the link keeps navigation in this view.
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}
