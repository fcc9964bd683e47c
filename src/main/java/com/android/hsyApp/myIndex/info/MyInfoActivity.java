/*
 * Shows the signed-in user's profile screen and handles WeChat binding. It reads saved credentials
 * and ids from the "hsy_parm" preferences, then fetches the profile data and an optional list of
 * extra menu entries. Each network call runs on its own Thread subclass, which posts the server
 * reply to the single handler under its own what code (0 profile, 1 connection failure, 2
 * auto-invest state, 3 WeChat authorization result, 4 bind, 5 unbind, 6 subscription prompt, 7
 * menu), so all view updates happen on the UI thread. The flag field, set from the profile's
 * unionId, decides whether a tap on the WeChat row binds or unbinds. Binding runs in sequence:
 * authorization, then the bind request, then the subscription check.
 */
package com.android.hsyApp.myIndex.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.hsyApp.AutoInvestActivity;
import com.android.hsyApp.R;
import com.android.hsyApp.util.Constant;
import com.android.hsyApp.web.OpenSybActivity;
import com.android.hsyApp.web.WebUsualActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity {
	
	/**
	 * WeChat bind state for the toggle row. 0 means unbound, so a tap starts authorization; 1
	 * means bound, so a tap sends the unbind request. Handler cases 0, 4 and 5 set it.
	 */
	private int flag = 0;
	private TextView loginIdView,userNameView,codeNoView,mobileNoView,emailView;
	private ProgressDialog progressDialog;
	private SharedPreferences sharedPreferences;
	/**
	 * All of these are read from preferences in onCreate except wxUrl and openId. Those two are
	 * filled during WeChat binding (handler case 3 and wxCheckRunnable) before the threads that
	 * read them start.
	 */
	private String loginId,psw,custId,wxFlag,unionId,wxUrl,openId;
	public Editor editor;
	private TextView invCodeView;
	/**
	 * Five parallel slots for server-defined menu entries: entry i of the menu reply uses row
	 * lins[i] and label linText[i].
	 */
	private int[] lins = {R.id.add_menu_1,R.id.add_menu_2,R.id.add_menu_3,R.id.add_menu_4,R.id.add_menu_5};
	private int[] linText = {R.id.add_menu_1_text,R.id.add_menu_2_text,R.id.add_menu_3_text,R.id.add_menu_4_text,R.id.add_menu_5_text};
	
	private View wxView;
    private TextView wxText;
    private ImageView wxImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_info);
		// Shown once here and dismissed by the first handler message, which normally comes from
		// the profile fetch started in onResume.
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		loginIdView = (TextView) findViewById(R.id.my_info_login_id);
		userNameView = (TextView) findViewById(R.id.my_info_user_name);
		codeNoView = (TextView) findViewById(R.id.my_info_card_no);
		mobileNoView = (TextView) findViewById(R.id.my_info_mobile);
		emailView = (TextView) findViewById(R.id.my_info_email);
		sharedPreferences = getSharedPreferences("hsy_parm", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		loginId = sharedPreferences.getString("userName", "");
		psw = sharedPreferences.getString("psw", "");
		custId = sharedPreferences.getString("custId", "");
		wxFlag = sharedPreferences.getString("wxflag", "");
		unionId = sharedPreferences.getString("unionId", "");
		invCodeView = (TextView)findViewById(R.id.my_inv_code);
		// The invitation code is the numeric customer id plus a fixed offset; for example, custId
		// "42" shows 108560. custId must be a decimal integer string at this point, since parseInt
		// is applied to it.
		invCodeView.setText(String.valueOf(Integer.parseInt(custId)+108518));//邀请码显示

		wxView = findViewById(R.id.wx_bind);
        wxText = (TextView) findViewById(R.id.wx_bind_text);
        wxImage = (ImageView) findViewById(R.id.wx_bind_img);
        
		// The bind row is shown only when the saved wxflag is anything other than "1". Otherwise
		// the bind tip is shown instead, provided unionId is non-null.
		if(wxFlag == null || !wxFlag.equals("1")){
			wxView.setVisibility(View.VISIBLE);
		}else{
			if(unionId != null){  
				findViewById(R.id.wx_bind_tip).setVisibility(View.VISIBLE);
            }
		}
		
		// Listeners are attached only after wxView has been looked up above, because bindClick
		// registers a listener on that field.
		bindClick();
		
		//动态加菜单
		new menuAddRunnable().start();
	}
	
	/**
	 * Logs in again with the stored login id and password plus the JPush registration id, and
	 * forwards the reply body to case 0 as the profile JSON. Any exception, including the
	 * ten-second connect timeout, becomes case 1.
	 */
	public class MyRunnable extends Thread {
		public void run() {
			try {
					HttpGet request = new HttpGet(
							"http://www.app-server.example/login_login.action?cust.loginId="
									+ loginId + "&&cust.password=" + psw+"&c.mobileId="+JPushInterface.getRegistrationID(MyInfoActivity.this)+"&c.mobileType=android");
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(
							HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
					HttpResponse res = client.execute(request);
					String json = EntityUtils.toString(res.getEntity());
					Message msg = new Message();
					msg.what = 0;
					msg.obj = json;
					handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume(){
		// Runs on every resume, not only the first, so the profile fields and the bind toggle
		// refresh after the user returns from the screens opened below.
		new MyRunnable().start();
		super.onResume();
	}
	
	private void bindClick(){
		findViewById(R.id.my_qrcode).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyInfoActivity.this, MyQRCodeActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.to_edit_psw).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyInfoActivity.this, EditPswActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.show_hftx_amount).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("webTitle", "汇付天下账户");
				intent.putExtra("webUrl", "http://www.app-server.example/register_go_my_acc.action?c.custId="+custId+"&c.mobileType=android");
				intent.setClass(MyInfoActivity.this, WebUsualActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.to_edit_tel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyInfoActivity.this, OldTelVerActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.auto_inv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The server decides where auto-invest leads; its reply is handled in case 2.
				new typeRunnable().start();
			}
		});
		
		findViewById(R.id.my_inv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyInfoActivity.this, MyInvitationActivity.class);
				startActivity(intent);
			}
		});
		
		wxView.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if(flag==0){
					progressDialog = ProgressDialog.show(MyInfoActivity.this, "请稍等", "授权中", true);
					Platform weixin = ShareSDK.getPlatform(MyInfoActivity.this,Wechat.NAME);
	                // Dropping the stored WeChat account makes the next call authorize again, so
	                // the user info posted back to case 3 is fresh.
	                weixin.removeAccount(true);  
	                authorize(weixin);  
				}else{
					new unBindRunnable().start();
				}
			}
		});
		
		findViewById(R.id.my_qy).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyInfoActivity.this, MyRelativeActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.my_tgr).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyInfoActivity.this, MyManagerActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Created as a field while the activity is constructed, so it runs on the UI thread's looper
	 * and every worker thread's message is processed there. The progress dialog is dismissed first
	 * for every message code.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					// Each field is read with get(), which throws JSONException when a key is
					// missing. The catch below then skips the remaining views, the preference
					// writes and the toggle update.
					loginIdView.setText(obj.get("loginId").toString());
					userNameView.setText(obj.get("name").toString());
					codeNoView.setText(obj.get("cardNo").toString());
					mobileNoView.setText(obj.get("phone").toString());
					emailView.setText(obj.get("email").toString());
					
					Editor editor = sharedPreferences.edit();
	    			editor.putString("headImageUrl",obj.getString("headImgUrl"));
					editor.putString("nickName", obj.getString("nickName"));
					editor.putString("unionId", obj.getString("unionId"));
					editor.putString("openId", obj.getString("openId"));
					// The in-memory unionId is updated as well, because wxCheckRunnable and
					// wxCallBackRunnable read this field, not the preference.
					unionId = obj.getString("unionId");
					editor.commit();
					
					// A unionId of "0" means no WeChat account is linked; any other value counts
					// as bound.
					if(!unionId.equals("0")){
						flag = 1;
	                    wxImage.setBackgroundResource(R.drawable.on);
	                }else{
	                	flag = 0;
	                	wxImage.setBackgroundResource(R.drawable.off);
	                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 1:
				Toast.makeText(MyInfoActivity.this, "服务器连接超时", 1000).show();
				break;
			case 2:
				// Reply "1" means the auto-invest plan is already open, so sybType 1 is saved and
				// AutoInvestActivity opens. Any other reply is taken as the URL of the page that
				// opens the plan and is passed to OpenSybActivity with sybFlag "auto".
				if(msg.obj.toString().equals("1")){
	        		editor.putString("sybType", "1");
	        		editor.commit();
	        		try {
	        			Intent intent = new Intent();
	    				intent.setClass(MyInfoActivity.this, AutoInvestActivity.class);
	    				startActivity(intent);
	        		} catch (Exception e) {
	    				e.printStackTrace();
	            	}
				}else{
					editor.putString("sybType", "0");
				    editor.commit();
				    Intent intent = new Intent();
	            	intent.putExtra("webUrl", msg.obj.toString());
	            	intent.putExtra("sybFlag", "auto");
	            	intent.setClass(MyInfoActivity.this, OpenSybActivity.class);
				    startActivity(intent);
				}
				break;
			case 3:
				if (msg.obj instanceof Map) { 
					@SuppressWarnings("unchecked")
					HashMap<String, Object> res = (HashMap<String, Object>)msg.obj;
					// Builds the query suffix that bindRunnable appends. The nickname is trimmed
					// and URL-encoded twice; for example, a space becomes + and then %2B. The
					// other values go in unencoded, and bindRunnable turns their spaces into %20.
					wxUrl = "&c.openId="+res.get("openid")+"&c.nickName="+URLEncoder.encode(URLEncoder.encode(res.get("nickname").toString().trim()))
			      			+"&c.city="+res.get("city")+"&c.headImgUrl="+res.get("headimgurl")
			      			+"&c.province="+res.get("province")+"&c.sex="+res.get("sex")+"&c.unionId="+res.get("unionid");
					// Stored before the bind thread starts, because the later subscription check
					// looks up the account by this unionId.
					unionId = res.get("unionid").toString();
					new bindRunnable().start();
			    }
				break;
			case 4:
				// Success is detected when the reply contains 成功. A failure reply is split on @
				// and its third field is shown, e.g. "0@x@bad" shows "bad".
				if(msg.obj.toString().indexOf("成功")>-1){
					flag = 1;
                    wxImage.setBackgroundResource(R.drawable.on);
                    Toast.makeText(MyInfoActivity.this, "微信绑定成功", 1000).show();
                    // The subscription check runs only after a successful bind, and it may post
                    // case 6.
                    new wxCheckRunnable().start();
				}else{
					String[] res = msg.obj.toString().split("@");
					Toast.makeText(MyInfoActivity.this, res[2], 1000).show();
				}
				break;
			case 5:
				// Unbind reply "1" means success; any other reply shows the same timeout toast as
				// case 1.
				if(msg.obj.toString().equals("1")){
					flag = 0;
                    wxImage.setBackgroundResource(R.drawable.off);
                    Toast.makeText(MyInfoActivity.this, "微信解绑成功", 1000).show();
				}else{
					Toast.makeText(MyInfoActivity.this, "服务器连接超时", 1000).show();
				}
				break;
			case 6:
				showDialog(MyInfoActivity.this);
				break;
			case 7://动态加载菜单
				// Reply "-1" means there are no extra menus. Otherwise the reply is a JSON array
				// of "title@url" strings, one per slot; e.g. "Help@/page" labels the row Help and
				// opens /page in WebUsualActivity.
				if(!msg.obj.toString().equals("-1")){
					try {
						JSONArray json = new JSONArray(msg.obj.toString());
						for(int i=0;i<json.length();i++){
							String[] menu = json.get(i).toString().split("@");
							View view = findViewById(lins[i]);
							view.setVisibility(View.VISIBLE);
							TextView text = (TextView)findViewById(linText[i]);
							text.setText(menu[0]);
							// menu is a new array on each iteration, so each row's listener keeps
							// its own title and URL.
							view.setOnClickListener(new OnClickListener(){
							
							@Override
							 public void onClick(View arg0) {
								 Intent intent = new Intent();
						         intent.putExtra("webTitle", menu[0]);
						         intent.putExtra("webUrl",menu[1]);
						         intent.setClass(MyInfoActivity.this, WebUsualActivity.class);
						         startActivity(intent);	
							 }});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Receives the WeChat authorization outcome from ShareSDK. On success it forwards the user
	 * info map as case 3, so views change only in the handler. Error and cancel only close the
	 * dialog.
	 */
	PlatformActionListener psl = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			progressDialog.dismiss();
			t.printStackTrace();
		}
		
		@Override
		public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = res;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onCancel(Platform platform, int action) {
			progressDialog.dismiss();
		}
	};
	
	/**
	 * Attaches psl and requests the user profile; the result arrives later through psl.
	 */
	private void authorize(Platform plat) {
	  plat.setPlatformActionListener(psl);
	  plat.SSOSetting(true);
	  plat.showUser(null);
    }
	
	private void showDialog(Context context){
       AlertDialog.Builder builder = new AlertDialog.Builder(context);
       builder.setTitle("提示");
       builder.setMessage("");
       builder.setNeutralButton("确定", new DialogInterface.OnClickListener() { 
       //设置对话框的按钮文字,监听 
       public void onClick(DialogInterface dialog, int whichButton) {
    	   dialog.cancel();
       } 
       }); 
       builder.show();
	}

    /**
     * Asks the server for the auto-invest state and posts the raw reply as case 2; any failure
     * shows the timeout toast through case 1.
     */
    private class typeRunnable extends Thread {
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.app-server.example/project_openAutoInvestPlan.action?c.custId="+custId+"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 2;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Sends custId plus the wxUrl suffix built in case 3, so it must start only after wxUrl is
     * set. The reply becomes case 4.
     */
    private class bindRunnable extends Thread {
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.app-server.example/register_userBindWeiXin.action?c.custId="+custId+wxUrl.replaceAll(" ", "%20")+"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 4;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Sends only custId, so it needs no WeChat data; the reply becomes case 5.
     */
    private class unBindRunnable extends Thread {
		public void run() {
			try {
					HttpGet request = new HttpGet("http://www.app-server.example/register_weiXinUnBind.action?c.custId="+custId+"&c.mobileType=android");
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
					HttpResponse res = client.execute(request);
					String json = EntityUtils.toString(res.getEntity());
					Message msg = new Message();
					msg.what = 5;
					msg.obj = json;
					handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Reports the unionId and openId found by wxCheckRunnable. The body is read only to finish the
     * request; no message is posted and errors are only logged.
     */
    public class wxCallBackRunnable extends Thread {
		public void run() {
			try {
					HttpGet request = new HttpGet("http://www.app-server.example/register_weiXinUnAttation.action?c.unionId="+unionId+"&c.openId="+openId+"&c.mobileType=android");
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
					HttpResponse res = client.execute(request);
					EntityUtils.toString(res.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    //动态加载菜单
    public class menuAddRunnable extends Thread {
		/**
		 * Fetches the extra menu list for this customer; the reply becomes case 7 and any failure
		 * becomes case 1.
		 */
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.app-server.example/fnc_specialAuthory.action?c.custId="+custId+"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 7;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
    
    //检查关注公众号
    public class wxCheckRunnable extends Thread {
		/**
		 * Talks back only through message 6 or by starting a new thread. Reply "0" shows the
		 * prompt dialog and "-1" does nothing. Any other reply is taken as the openId and handed
		 * to wxCallBackRunnable, which reads the openId field set just before it starts.
		 */
		public void run() {
			try {
					HttpGet request = new HttpGet(Constant.wxIp + "/wxUserIsSubscribe!verifyUserSubscribe.action?unionid="+unionId+"&c.mobileType=android");
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
					HttpResponse res = client.execute(request);
					String json = EntityUtils.toString(res.getEntity());
					if(json.equals("0")){
						handler.sendEmptyMessage(6);
					}else if(!json.equals("-1")){
						openId = json;
						new wxCallBackRunnable().start();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
