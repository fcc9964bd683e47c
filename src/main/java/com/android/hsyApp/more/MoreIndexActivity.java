/*
 * Drives the app's "more" settings screen, with login and gesture-lock state read from the private
 * "hsy_parm" preferences. onCreate and every onResume re-read that state through bindBtn,
 * re-attach listeners through bindOther, and start a shareRunnable thread. That thread's response
 * reaches the UI-thread handler, which fills the oks share content, while oksApp carries fixed
 * content set once in onCreate. The login button either opens the login screen or, after a
 * confirmation dialog, wipes the preferences to log out. A second back press within two seconds
 * exits the whole app.
 */
package com.android.hsyApp.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.hsyApp.CheckIdActivity;
import com.android.hsyApp.Integral.IntegralIndexActivity;
import com.android.hsyApp.R;
import com.android.hsyApp.index.FloatingWindowService;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.util.SysApplication;
import com.android.hsyApp.util.update.CheckVersion;
import com.android.hsyApp.web.OnlineWebActivity;
import com.android.hsyApp.web.WebHelpActivity;
import com.android.hsyApp.web.WebUsualActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class MoreIndexActivity extends Activity {

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
	 * the first press always counts as more than two seconds after the previous one.
	 */
	private long mExitTime;

	private ImageView gestureBtn;

	private SharedPreferences mySharedPreferences;

	private String userName;

	private String custId;
	
	/**
	 * Static, so one reference is shared by every instance; each onCreate points it at the button
	 * of the newest layout.
	 */
	public static Button loginBtn;

	private String status;

	private OnekeyShare oks;
	
	private OnekeyShare oksApp;
	
	/**
	 * Gesture-lock switch as stored under the same key: "1" means on, "0" off, and empty means no
	 * gesture has been set yet.
	 */
	private String gsetuerFlag;
	
	private View gestureLin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// Must run before setContentView; Android rejects window features requested after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_index);
		
		loginBtn = (Button)findViewById(R.id.login_out);

		mySharedPreferences = getSharedPreferences("hsy_parm",
				Activity.MODE_PRIVATE);
		userName = mySharedPreferences.getString("userName", "");
		custId = mySharedPreferences.getString("custId", "");
		status = mySharedPreferences.getString("status", "");
		
		gestureLin = findViewById(R.id.gesture_lin);
		
		gestureBtn = (ImageView)findViewById(R.id.gesture_btn);
		
		// A non-empty stored user name is what marks the user as logged in throughout this class.
		if (userName != null && !userName.equals("")
				) {
			if (status.equals("1")) {
			}
			loginBtn.setText("退出登录");
		} else {
			loginBtn.setText("登录");
		}
		
		// onResume always follows onCreate and repeats these two calls and the share fetch, so on
		// first launch they run twice and two fetch threads start.
		bindBtn();
		
		bindOther();

		// 设置分享内容
		//默认配置
		ShareSDK.initSDK(this);
		
		// oks stays without title or link until the handler gets a server response while a
		// customer id is stored; oksApp, below, is fully configured here.
		oks = new OnekeyShare();
		
		oksApp = new OnekeyShare();
		
		// 关闭sso授权
		oksApp.disableSSOWhenAuthorize();

		// title标题
		oksApp.setTitle("携手示例理财,财富伴你行");
		// titleUrl是标题的网络链接
		oksApp.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.android.hsyApp");
		// text是分享文本
		oksApp.setText("下载示例理财APP");
		// imageUrl是图片的网络路径
		oksApp.setImageUrl("http://pp.myapp.com/ma_icon/0/icon_11997360_1446186672/256");
		// url是分享链接
		oksApp.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.android.hsyApp");
		// site是分享此内容的网站名称
		oksApp.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oksApp.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.android.hsyApp");
		
		// 从服务器获取分享内容
		new shareRunnable().start();
		
	}
	
	/**
	 * Re-reads the preferences on every call, so returning from the login or gesture-setup screen
	 * through onResume refreshes the button label and the switch icon.
	 */
	private void bindBtn() {
		userName = mySharedPreferences.getString("userName", "");
		status = mySharedPreferences.getString("status", "");
		gsetuerFlag = mySharedPreferences.getString("gsetuerFlag", "");
		//绑定事件
		if (userName != null && !userName.equals("")
				) {
			if (status.equals("1")) {
			}
			loginBtn.setText("退出登录");
		} else {
			loginBtn.setText("登录");
		}
		
		//手势密码开关状态
		if(gsetuerFlag.equals("1")) {
			gestureBtn.setImageResource(R.drawable.on);
		}else {
			gestureBtn.setImageResource(R.drawable.off);
		}
		
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Re-read at click time because a logout through the dialog clears the preferences
				// after this listener was attached.
				userName = mySharedPreferences.getString("userName", "");
				if (userName != null && !userName.equals("")) {
					showDialog(MoreIndexActivity.this, 1);
				} else {
					Intent intent = new Intent();
					intent.putExtra("loginFlag", 2);
					intent.setClass(MoreIndexActivity.this,
							LoginNewActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Attaches click listeners to the fixed entries of the screen; it runs again on each onResume,
	 * and setOnClickListener replaces the earlier listener rather than adding a second one.
	 */
	private void bindOther() {
		//检查新版
		findViewById(R.id.check_version).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CheckVersion cv = new CheckVersion();
				cv.checkUpload(MoreIndexActivity.this, 1);
			}
		});
		
		findViewById(R.id.call_phone).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(MoreIndexActivity.this, 0);
			}
		});
		
		//关于我们
		findViewById(R.id.about_us).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("webTitle", "关于我们");
				intent.putExtra("webUrl", "http://www.finance.example/about/index.jsp");
				intent.setClass(MoreIndexActivity.this, WebUsualActivity.class);
				startActivity(intent);
			}
		});
		
		// 用户建议
		findViewById(R.id.user_advice).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MoreIndexActivity.this,
								UserAdviceActivity.class);
						startActivity(intent);
					}
				});
		
		// With no stored flag the user is sent to set a gesture first; "1" becomes "0" with the
		// off icon, and any other value, such as "0", becomes "1" with the on icon. commit writes
		// synchronously, so the next bindBtn sees the new value.
		gestureBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				gsetuerFlag = mySharedPreferences.getString("gsetuerFlag", "");
				
				Editor editor = mySharedPreferences.edit();
				
				//未设置手势时先去设置，否则切换开关
				if(gsetuerFlag == null || gsetuerFlag.equals("")) {
					//跳转到设置手势页面
					Intent intent = new Intent();
					intent.setClass(MoreIndexActivity.this,
							GestureSetActivity.class);
					startActivity(intent);
				}else {
					if(gsetuerFlag != null && gsetuerFlag.equals("1")) {
						gestureBtn.setImageResource(R.drawable.off);
						editor.putString("gsetuerFlag", "0");
						editor.commit();
					}else{
						gestureBtn.setImageResource(R.drawable.on);
						editor.putString("gsetuerFlag", "1");
						editor.commit();
					}
				}
				
			}
		});
		
		//积分商城
		findViewById(R.id.ym_shop).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(MoreIndexActivity.this,
						IntegralIndexActivity.class);
				startActivity(intent);
				
			}
		});
		
		//分享
		findViewById(R.id.to_share).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						oks.show(MoreIndexActivity.this);
					}
				});
		
		//一键分享app
		findViewById(R.id.to_share_app).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						oksApp.show(MoreIndexActivity.this);
					}
				});
		
		//帮助中心
		findViewById(R.id.help_center).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("webTitle", "新手指引");
				intent.putExtra("webUrl", "http://www.finance.example/help/index.html");
				intent.setClass(MoreIndexActivity.this, WebHelpActivity.class);
				startActivity(intent);
			}
		});
		
		//在线帮助
		findViewById(R.id.help_online).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						FloatingWindowService.delFloat();
						intent.setClass(MoreIndexActivity.this, OnlineWebActivity.class);
						startActivity(intent);
					}
				});
		
		//进行绑定微信
		findViewById(R.id.wx_bind).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreIndexActivity.this, CheckIdActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Builds one confirmation dialog for two actions: flag 0 confirms a phone call, and any other
	 * value confirms logout.
	 */
	private void showDialog(Context context, final int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        
        if(flag == 0){
        	 builder.setMessage("您确定要拨打电话吗");
        }else{
        	builder.setMessage("您确定要退出登录吗");
        }
       
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
             
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	if(flag == 0){
            		// The CALL action dials at once without stopping at the dialer, so this dialog
            		// is the only confirmation the user gets.
            		Intent intent=new Intent("android.intent.action.CALL",Uri.parse("tel:400-000-0000"));     
            		startActivity(intent);
            	}else{
            		Editor editor = mySharedPreferences.edit();
            		// clear removes every key in the file, not only the login keys, so the gesture
            		// flag and customer id go too; the next bindBtn shows the switch off, and
            		// later share responses leave oks unchanged.
            		editor.clear();
            		editor.commit();
            		Toast.makeText(MoreIndexActivity.this, "退出登录成功",
            				1000).show();
					loginBtn.setText("登录");
            	}
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
             
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.show();
    }

	/**
	 * Created with the no-argument constructor while the activity is built on the UI thread, so
	 * messages posted from shareRunnable are handled there. What 0 carries the response body as
	 * obj; what 1 means the request failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try {
					custId = mySharedPreferences.getString("custId", "");
					// Without a stored customer id the response is ignored, so oks keeps whatever
					// was set before, which is nothing on a fresh launch.
					if (custId != null && !custId.equals("")) {

						// The body must be a JSON array whose index 1 is used as title, 2 as
						// image, 3 as link base and 5 as text. Each link gets the stored id plus
						// 108518 appended, so a stored "42" adds "&c.custId=108560". A malformed
						// body only logs a JSONException.
						JSONArray array = new JSONArray(msg.obj.toString());
						// 设置分享内容
						// 关闭sso授权
						oks.disableSSOWhenAuthorize();

						// title标题
						oks.setTitle(array.getString(1).toString());
						// titleUrl是标题的网络链接
						oks.setTitleUrl(array.getString(3).toString()
								+ "&c.custId="
								+ (Integer.parseInt(custId) + 108518));
						// text是分享文本
						oks.setText(array.getString(5).toString());
						// imageUrl是图片的网络路径
						oks.setImageUrl(array.getString(2).toString());
						// url是分享链接
						oks.setUrl(array.getString(3).toString()
								+ "&c.custId="
								+ (Integer.parseInt(custId) + 108518));
						// site是分享此内容的网站名称
						oks.setSite(getString(R.string.app_name));
						// siteUrl是分享此内容的网站地址
						oks.setSiteUrl(array.getString(3).toString()
								+ "&c.custId="
								+ (Integer.parseInt(custId) + 108518));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Sent for any exception from the request, timeouts included.
			case 1:
				Toast.makeText(MoreIndexActivity.this, "服务器连接超时", 1000)
						.show();
				break;
			}
		};
	};

	/**
	 * Fetches share content once per start and hands the body to the handler as a string. The
	 * 10000 ms limit set below applies only to establishing the connection, not to reading the
	 * response.
	 */
	public class shareRunnable extends Thread {

		@Override
		public void run() {
			HttpGet request = new HttpGet("http://www.finance.example/register_mobileShare.action");
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String moreData = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = moreData;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onResume() {
		// Labels and listeners are rebuilt, and a new fetch thread starts, on every return to this
		// screen.
		bindBtn();
		bindOther();
		new shareRunnable().start();
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 // A first press, or one more than 2000 ms after the last hint, only shows the hint
			 // and records the time. For example, presses at 5000 and 6500 ms exit, while presses
			 // at 5000 and 7500 ms just show the hint again.
			 if ((System.currentTimeMillis() - mExitTime) > 2000) {
				 Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				 mExitTime = System.currentTimeMillis();
  		     } else {
	    		 SysApplication.getInstance().exit();
	     }
	   // Returning true consumes the back key, so the default back handling never finishes this
	   // activity.
	   return true;
	   }
		 return super.onKeyDown(keyCode, event);
	   }
}
