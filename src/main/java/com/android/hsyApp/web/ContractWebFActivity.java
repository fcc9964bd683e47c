/*
 * Shows a contract page in a WebView for the stored customer and the project in the intent. The
 * "type" extra picks the server flag, server type, title, whether an investment id is sent and
 * whether the authorized button stays visible. The authorized button opens ContractWebSActivity
 * with the same project and investment ids.
 */
package com.android.hsyApp.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.hsyApp.R;

public class ContractWebFActivity extends Activity {
	private WebView webview;
	private Intent intent;
	private String type;
	private String prjId;
	private String invId = "";
	private TextView titleView;
	private String flag = "1";
	private View authorized;
	private boolean ifBl = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contract_wbe_f);
		intent = getIntent();
		// Both prjId and type extras are required; a missing one makes getStringExtra return null
		// and toString() throw.
		prjId = intent.getStringExtra("prjId").toString();
		type = intent.getStringExtra("type").toString();
		// 获取本地数据
		SharedPreferences sp = this.getSharedPreferences("hsy_parm",
				Context.MODE_PRIVATE);
		String custId = sp.getString("custId", "");
		webview = (WebView) findViewById(R.id.contract_webview_f);
		titleView = (TextView) findViewById(R.id.ht_title);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		authorized = findViewById(R.id.authorized);
		// Project ids containing "YZBL" hide the authorized button and change the title for types
		// 6 and 7.
		if (prjId.indexOf("YZBL") != -1) {
			authorized.setVisibility(View.GONE);
			ifBl = true;
		}
		// Mapping from extra to server values: "1" gives flag 1 and type 1 with invId; "3" gives
		// flag 0 and type 1; "4" gives flag 0 and type 2; "5" gives flag 0 and type 5 with invId;
		// "6" gives flag 0 and type 6; "7" gives flag 1 and type 6. Only "1" leaves the authorized
		// button as the YZBL check set it.
		if (type.equals("1")) {
			flag = "1";
			type = "1";
			titleView.setText("借款保证合同");
			invId = intent.getStringExtra("invId").toString();
		} else if (type.equals("3")) {
			flag = "0";
			type = "1";
			titleView.setText("借款保证合同");
			authorized.setVisibility(View.GONE);
		} else if (type.equals("4")) {
			flag = "0";
			type = "2";
			titleView.setText("授权委托书");
			authorized.setVisibility(View.GONE);
		}
		// 债权转让需要一个投资id参数
		else if (type.equals("5")) {
			authorized.setVisibility(View.GONE);
			flag = "0";
			type = "5";
			titleView.setText("债券转让合同");
			invId = intent.getStringExtra("invId").toString();
		}
		else if (type.equals("6")) {
			authorized.setVisibility(View.GONE);
			flag = "0";
			type = "6";
			if (ifBl) {
				titleView.setText("借款协议");
			} else {
				titleView.setText("借款保证合同");
			}
		}
		else if (type.equals("7")) {
			authorized.setVisibility(View.GONE);
			flag = "1";
			type = "6";
			if (ifBl) {
				titleView.setText("借款协议");
			} else {
				titleView.setText("借款保证合同");
			}
		} else {
			// Any other type, e.g. "2", is treated as a transfer contract and also requires the
			// invId extra.
			titleView.setText("债券转让合同");
			authorized.setVisibility(View.GONE);
			type = "5";
			invId = intent.getStringExtra("invId").toString();
		}
		String url = "http://www.lending-site.example/register_agreeCust.action?c.flag="
				+ flag + "&c.type=" + type + "&c.custId=" + custId
				+ "&c.prj_id=" + prjId + "&c.mobileType=android";
		// investId is appended only for types that read invId (1, 5 and the fallback); otherwise
		// it stays "".
		if (!invId.equals("")) {
			url += "&c.investId=" + invId;
		}
		Log.e("url", url);
		webview.loadUrl(url);
		// Links are loaded inside this WebView rather than handed to another app.
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Passes the current invId, which is "" for types that never set it.
		authorized.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("invId", invId);
				intent.putExtra("prjId", prjId);
				intent.setClass(ContractWebFActivity.this,
						ContractWebSActivity.class);
				startActivity(intent);
			}
		});
	}
}
