/*
 * Shows a help page from the "webUrl" extra and registers itself with SysApplication so it can be
 * destroyed later along with the other screens. Links stay in the WebView, except phone links,
 * which place a call.
 */
package com.android.hsyApp.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.hsyApp.R;
import com.android.hsyApp.util.SysApplication;

public class WebHelpActivity extends Activity{
	private WebView webview;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		this.setContentView(R.layout.activity_web_help);
		//将此页面存放到全局变量中，方便后面销毁执行
		SysApplication.getInstance().addActivity(this);
		
		intent=this.getIntent();

		webview=(WebView)this.findViewById(R.id.web_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		
		webview.loadUrl(intent.getStringExtra("webUrl"));  	
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean res=true;
				try{
					// Any URL containing "tel:" dials the same fixed number, whatever number the
					// link holds. ACTION_CALL needs the call permission; if starting it throws,
					// res becomes false and the WebView handles the URL itself.
					if(url.indexOf("tel:")!=-1){
						Intent in=new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000")); 
						startActivity(in);
					}else{
						 webview.loadUrl(url);
					}
				}catch(Exception e){
					e.printStackTrace();
					res=false;
				}
				return res;
			}
	     });
		
	}
}
