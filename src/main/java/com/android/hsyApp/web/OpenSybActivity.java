/*
 * Hosts a web flow started with a "webUrl" extra and reports its outcome through UsualResActivity.
 * Each navigation is URL-decoded and checked for the success and failure markers. Success stores
 * sybType "1" in the "hsy_parm" preferences, and the "sybFlag" extra decides whether the result
 * screen later continues to AutoInvestActivity. Any other link stays inside this WebView.
 */
package com.android.hsyApp.web;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.hsyApp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class OpenSybActivity extends Activity{
	private WebView webview;
	private Intent intent;
	private SharedPreferences mySharedPreferences;//存储用户信息
	private String sybFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.activity_open_syb);
		
		intent=this.getIntent();
		
		// Only the value "auto" changes behaviour; null or anything else is treated as a plain
		// open.
		sybFlag=intent.getStringExtra("sybFlag");

		//用于存放和获取用户信息
		mySharedPreferences = getSharedPreferences("hsy_parm", Activity.MODE_PRIVATE); 
		
		webview=(WebView)this.findViewById(R.id.open_account_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// There is no default page here, unlike OpenAccountActivity, so the caller has to supply
		// "webUrl".
		webview.loadUrl(intent.getStringExtra("webUrl"));  	
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean res=false;
				try {
					String decUrl=URLDecoder.decode(url,"UTF-8");
						if(decUrl.indexOf("成功提示信息:")!=-1){
							Editor editor=mySharedPreferences.edit();//存入数据
							editor.putString("sybType", "1");
							editor.commit();
							Intent intent=new Intent();
							String msg = decUrl.substring(decUrl.lastIndexOf(":")+1, decUrl.length());
							intent.putExtra("msg", msg);
							intent.putExtra("flag","0");
							// "openAuto" makes UsualResActivity open AutoInvestActivity when its
							// back button is pressed; "openSyb" just closes that screen.
							if(sybFlag!=null && sybFlag.equals("auto")){
								intent.putExtra("invFlag", "openAuto");
							}else{
								intent.putExtra("invFlag", "openSyb");
							}
							intent.setClass(OpenSybActivity.this, UsualResActivity.class);
							startActivity(intent);
							finish();
						}else if(decUrl.indexOf("失败提示信息:")!=-1){
							Intent intent=new Intent();
							// Failure sends flag "-1" with no invFlag, so the result screen only
							// closes on back.
							String msg = decUrl.substring(decUrl.lastIndexOf(":")+1, decUrl.length());
							intent.putExtra("msg", msg);
							intent.putExtra("flag","-1");
							intent.setClass(OpenSybActivity.this, UsualResActivity.class);
							startActivity(intent);
							finish();
						}else{
							// Returning true keeps the load in this view; on a decode error res
							// stays false.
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
