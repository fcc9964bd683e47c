/*
 * A general web screen, registered with SysApplication, that shows an optional title and loads the
 * "webUrl" extra. Its client URL-decodes each navigation. On the success or failure marker it
 * closes itself and opens UsualResActivity with the text after the last colon. Success is tagged
 * as a recharge, so the result screen then closes the bank card screen and returns to the index
 * page's "my" view.
 */
package com.android.hsyApp.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.util.SysApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebUsualActivity extends Activity{
	private WebView webview;
	private String webTitle;
	private Intent intent;
	private TextView textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		this.setContentView(R.layout.activity_web_usual);
		//将此页面存放到全局变量中，方便后面销毁执行
		SysApplication.getInstance().addActivity(this);
		
		intent=this.getIntent();
		textView = (TextView)this.findViewById(R.id.web_title);
		webview=(WebView)this.findViewById(R.id.web_webview);
		
		webTitle = intent.getStringExtra("webTitle");
		
		//判断主标题是否有值
		if(webTitle != null && !webTitle.equals("")){
			textView.setText(webTitle);
			
		}else{
			this.findViewById(R.id.titleRel).setVisibility(View.GONE);
		}
		
		//启用javascript
		webview.getSettings().setJavaScriptEnabled(true);
		
		webview.loadUrl(intent.getStringExtra("webUrl"));  //加载地址
		
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean res=false;
				try {
					String decUrl=URLDecoder.decode(url,"UTF-8");
						if(decUrl.indexOf("成功提示信息:")!=-1){
							Intent intent=new Intent();
							String msg = decUrl.substring(decUrl.lastIndexOf(":")+1, decUrl.length());
							intent.putExtra("msg", msg);
							intent.putExtra("flag","0");
							// Unlike the account screens, success here writes nothing to the
							// preferences.
							intent.putExtra("invFlag", "recharge");
							intent.setClass(WebUsualActivity.this, UsualResActivity.class);
							startActivity(intent);
							finish();
						}else if(decUrl.indexOf("失败提示信息:")!=-1){
							Intent intent=new Intent();
							String msg = decUrl.substring(decUrl.lastIndexOf(":")+1, decUrl.length());
							intent.putExtra("msg", msg);
							// Failure carries no invFlag, so the result screen only closes itself
							// on back.
							intent.putExtra("flag","-1");
							intent.setClass(WebUsualActivity.this, UsualResActivity.class);
							startActivity(intent);
							finish();
						}else{
							 // Ordinary links load in this view and return true; if decoding
							 // throws, res stays false and the WebView loads the URL itself.
							 webview.loadUrl(url);
							res=true;
						}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				return res;
			}
	     });
	}
}
