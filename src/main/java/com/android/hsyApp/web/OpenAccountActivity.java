/*
 * Shows an account-opening web page and turns its result redirects into a native result screen.
 * onCreate reads the saved login name and password from the "hsy_parm" preferences. It then loads
 * either the page passed in the "webUrl" extra or a default page built from those credentials, and
 * installs a client that inspects each navigation. A URL carrying the success or failure marker
 * closes this screen and opens UsualResActivity with the message; success also stores status "1"
 * in the same preferences. MyRunnable is a separate thread that logs in with the same stored
 * credentials and rewrites the saved profile from the server's JSON reply.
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

import cn.jpush.android.api.JPushInterface;

import com.android.hsyApp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OpenAccountActivity extends Activity{
	private WebView webview;
	private Intent intent;
	
	private SharedPreferences mySharedPreferences;//存储用户信息

	private String userName;//用户名
	private String psw;//用户密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.activity_open_account);
		
		//用于存放和获取用户信息
		mySharedPreferences = getSharedPreferences("hsy_parm", Activity.MODE_PRIVATE); 

		// Missing keys fall back to the empty string, so the default URL would then carry empty
		// login parameters. These two fields are read once here and are reused by MyRunnable.
		userName=mySharedPreferences.getString("userName", "");
		psw=mySharedPreferences.getString("psw", "");
		
		intent=this.getIntent();
		
		webview=(WebView)this.findViewById(R.id.open_account_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		final String webUrl=intent.getStringExtra("webUrl");
		// A null or empty "webUrl" extra selects the default open-account page.
		if(webUrl==null||webUrl.equals("")){
			webview.loadUrl("http://www.app-host.example/reg_openLoading.action?cust.loginId="+userName+"&cust.password="+psw+"&c.mobileType=android");  	
		
		}else{
			webview.loadUrl(webUrl);  
		}
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean res=false;
				try {
					// Decoding first lets the Chinese markers match even when the page sends them
					// percent-encoded. The success marker is tested before the failure one, so a
					// URL holding both counts as success.
					String decUrl=URLDecoder.decode(url,"UTF-8");
						if(decUrl.indexOf("成功提示信息:")!=-1){
							Editor editor=mySharedPreferences.edit();//存入数据
							editor.putString("status", "1");
							editor.commit();
							Intent intent=new Intent();
							// Only the text after the last colon is kept, e.g. "...?r=成功提示信息:done"
							// gives "done"; if the message itself contains a colon, just its final
							// part survives.
							String msg = decUrl.substring(decUrl.lastIndexOf(":")+1, decUrl.length());
							intent.putExtra("msg", msg);
							intent.putExtra("flag","0");
							intent.putExtra("invFlag", "open");
							intent.setClass(OpenAccountActivity.this, UsualResActivity.class);
							startActivity(intent);
							finish();
						}else if(decUrl.indexOf("失败提示信息:")!=-1){
							Intent intent=new Intent();
							String msg = decUrl.substring(decUrl.lastIndexOf(":")+1, decUrl.length());
							intent.putExtra("msg", msg);
							intent.putExtra("flag","-1");
							intent.setClass(OpenAccountActivity.this, UsualResActivity.class);
							startActivity(intent);
							finish();
						}else{
							// Other links load in this same WebView and return true, so no outside
							// browser takes them. If decoding throws, res stays false and the
							// WebView loads the URL on its own.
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

	//线程
	public class MyRunnable extends Thread  {
		
        @Override  
        public void run(){
        	//登录
        	try{
    			HttpGet request = new HttpGet("http://www.app-host.example/login_login.action?cust.loginId="+userName+"&cust.password="+psw+"&c.mobileType=android&c.mobileId="+JPushInterface.getRegistrationID(OpenAccountActivity.this));
    			HttpClient httpClient = new DefaultHttpClient();
    			// Only the connection timeout is set, at 10000 ms; reading the reply has no limit
    			// set here.
    			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
    			HttpResponse response = httpClient.execute(request);
    			String strResult = EntityUtils.toString(response.getEntity());
    			// 解析JSON
    			JSONObject jSonObject = new JSONObject(strResult);
    			//处理数据
    			SharedPreferences mySharedPreferences = getSharedPreferences("hsy_parm", Activity.MODE_PRIVATE); //实例化SharedPreferences对象
    			// Each getString below throws if its key is absent, and commit runs only after all
    			// of them, so a reply missing any field saves nothing.
    			Editor editor = mySharedPreferences.edit();//实例化SharedPreferences.Editor对象
    			editor.putString("userName",jSonObject.getString("loginId"));
    			editor.putString("psw",jSonObject.getString("password"));
    			editor.putString("custId",jSonObject.getString("id"));
    			editor.putString("name",jSonObject.getString("name"));
    			editor.putString("phone",jSonObject.getString("phone"));
    			editor.putString("status",jSonObject.getString("status"));
    			
    			editor.putString("unionId",jSonObject.getString("unionId"));
    			editor.putString("openId",jSonObject.getString("openId"));
    			editor.putString("headImageUrl",jSonObject.getString("headImgUrl"));
    			editor.putString("nickName",jSonObject.getString("nickName"));
    			editor.commit();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
    	}  
	}
}
