/*
 * Hosts the app's four-tab main screen (home, products, my assets, more) and runs start-up around
 * it. onCreate starts push, an update check and a floating-button service, reads saved credentials
 * from the "hsy_parm" preferences, then either logs in again on a background thread or routes to
 * the start, gesture-verify or gesture-set screen. A banner thread fetches the home carousel data
 * and passes it to the main-thread handler, which adds the four tabs in a fixed order; goIndex,
 * goMy, setTab and the bottom-bar listener all pick tabs by that index, 0 to 3. The preferences
 * are shared state: the login thread rewrites or clears them, and the listener reads them again
 * before it opens the assets tab.
 */
package com.android.hsyApp.index;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.hsyApp.CheckIdActivity;
import com.android.hsyApp.ErrorActivity;
import com.android.hsyApp.MainActivity;
import com.android.hsyApp.R;
import com.android.hsyApp.more.GestureSetActivity;
import com.android.hsyApp.more.GestureVerActivity;
import com.android.hsyApp.more.MoreIndexActivity;
import com.android.hsyApp.myIndex.MyAssetsActivity;
import com.android.hsyApp.prjIndex.PriHostActivity;
import com.android.hsyApp.util.Blur;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.SysApplication;
import com.android.hsyApp.util.update.CheckVersion;
import com.android.hsyApp.web.OpenAccountActivity;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 主界面
 */
@SuppressLint("ResourceAsColor") public class IndexActivity extends TabActivity {
	/**
	 * Set in onCreate to the newest instance, so other classes can reach this screen (for example
	 * to call setTab or goIndex) without holding a reference to it.
	 */
	public static IndexActivity indexOnly = null; // activity管理
	/**
	 * Tabs are added in the order home, products, my assets, more, so index 0 to 3 in
	 * setCurrentTab always means those four screens.
	 */
	public TabHost tabhost; // 声明TabHost标签
	/** 底部单选按钮 */
	private ImageView mainImg;
	private RadioGroup main_radiogroup;
	/**
	 * radioBtn is the products button, radioBtnInedx the home button; checking one of them in code
	 * also fires checkListener, which switches the tab again.
	 */
	private RadioButton radioBtn,radioBtnInedx,radioBtnMy,radioBtnMore;
	/** indexAdData首页图片信息(首页广告)，wxFlag微信还是注册，gsetuerFlag是否开启手势 */
	private String indexAdData,wxFlag,gsetuerFlag;
	/**
	 * loginId and password are copied from the preferences keys "userName" and "psw"; an empty
	 * string, the default, means nobody is logged in. status is read only when the my-assets
	 * button is tapped.
	 */
	private String loginId,password,status;
	/**
	 * Kept so that the "index" extra can be checked again after the background login finishes.
	 */
	private Intent comIntent;
	/**
	 * Shared by onCreate, the login thread, showDialog and the listener; the listener replaces it
	 * with a fresh instance each time before reading.
	 */
	private SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);// 添加到activity管理
		// 设置字体为正常大小
		Resources resource = getResources();
		// Forcing fontScale to 1 makes the layout ignore the system font-size setting; onResume
		// does the same again because the setting can change while the screen is in the
		// background.
		Configuration c = resource.getConfiguration();
		c.fontScale = 1f;
		resource.updateConfiguration(c, resource.getDisplayMetrics());
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setContentView(R.layout.activity_index); // 设置主界面布局
		
		// 极光推送设置id
		JPushInterface.setDebugMode(true);// 调试模式
		JPushInterface.init(this); // 初始化JPush
		// Runs off the main thread because it makes a blocking HTTP call; it reports this device's
		// push registration ID to the server and ignores the reply.
		new sendIdRunnable().start(); // 开线程发送注册id
		
		indexOnly = IndexActivity.this;
		comIntent = IndexActivity.this.getIntent(); // 获得启动本界面的Intent
		CheckVersion cv=new CheckVersion(); //检测更新
		// The second argument, 0, is passed unchanged to the update checker.
		cv.checkUpload(this, 0); //进入软件时候不显示dialog
		
		// The screen width in pixels goes to the service as the "width" extra, together with
		// "operation" 100, which is passed on unchanged.
		DisplayMetrics dm = new DisplayMetrics();  //按屏幕宽度启动浮动按钮服务
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		Intent show = new Intent(IndexActivity.this, FloatingWindowService.class);
		show.putExtra("operation", 100);
		show.putExtra("width", dm.widthPixels);
		startService(show);
		
		sharedPreferences = getSharedPreferences("hsy_parm", Context.MODE_PRIVATE);// 实例化SharedPreferences对象（参数1：存储节点名称，参数2：存储模式）
		loginId=sharedPreferences.getString("userName", ""); // 从SharedPreferences获取id和psw值
		password=sharedPreferences.getString("psw", "");
		
		mainImg=(ImageView) findViewById(R.id.main_img);
		// 图标设置
		radioBtn = (RadioButton) findViewById(R.id.tab_icon_prj);
		radioBtnInedx = (RadioButton) findViewById(R.id.tab_icon_home);
		radioBtnMy = (RadioButton) findViewById(R.id.tab_icon_my);
		radioBtnMore = (RadioButton) findViewById(R.id.tab_icon_more);
		/*判断图标别和日期 不同节日显示不同图标*/
		ColorStateList colorStateList = getResources().getColorStateList(R.color.tab_text_year);
		// ifIndate may be called twice: "1" selects the year icon set, "2" the love set, and any
		// other value keeps the icons from the layout. The shared text colour is loaded in every
		// case but applied only to the two holiday sets.
		if(PublicClass.ifIndate().equals("1")){
			radioBtnInedx.setCompoundDrawables(null,
					PublicClass.drawPic(IndexActivity.this, R.drawable.tab_home_year), null, null);
			radioBtn.setCompoundDrawables(null,PublicClass.drawPic(IndexActivity.this, R.drawable.tab_prj_year), null, null);
			radioBtnMy.setCompoundDrawables(null,PublicClass.drawPic(IndexActivity.this, R.drawable.tab_my_year), null, null);
			radioBtnMore.setCompoundDrawables(null,PublicClass.drawPic(IndexActivity.this, R.drawable.tab_more_year), null, null);
			radioBtnInedx.setTextColor(colorStateList); 
			radioBtn.setTextColor(colorStateList); 
			radioBtnMy.setTextColor(colorStateList); 
			radioBtnMore.setTextColor(colorStateList); 
		}else if(PublicClass.ifIndate().equals("2")){
			radioBtnInedx.setCompoundDrawables(null,
					PublicClass.drawPic(IndexActivity.this, R.drawable.tab_home_love), null, null);
			radioBtn.setCompoundDrawables(null,PublicClass.drawPic(IndexActivity.this, R.drawable.tab_prj_love), null, null);
			radioBtnMy.setCompoundDrawables(null,PublicClass.drawPic(IndexActivity.this, R.drawable.tab_my_love), null, null);
			radioBtnMore.setCompoundDrawables(null,PublicClass.drawPic(IndexActivity.this, R.drawable.tab_more_love), null, null);
			radioBtnInedx.setTextColor(colorStateList); 
			radioBtn.setTextColor(colorStateList); 
			radioBtnMy.setTextColor(colorStateList); 
			radioBtnMore.setTextColor(colorStateList); 
		}
		/****************************** 底部单选按钮 *****************************************/
		sharedPreferences = getSharedPreferences("hsy_parm", Context.MODE_PRIVATE);
		main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		tabhost = getTabHost(); // 注意是getTabHost
		
		// With a saved login name the app logs in again in the background. Otherwise the else
		// branch routes the user: with no "index" extra it opens MainActivity and finishes this
		// screen; if the "gsetuerFlag" preference is "1" it opens gesture verification.
		if (null != loginId && !("").equals(loginId)){ // 已保存登录信息时重新登录
			new MyRunnable().start();			
		}else {
			gsetuerFlag=sharedPreferences.getString("gsetuerFlag", "");
			if (comIntent.getStringExtra("index") == null && (loginId == null || loginId.equals(""))) { // 正常状况下直接跳回起始页面
				Intent intent = new Intent(); // 跳转页面
				intent.setClass(IndexActivity.this, MainActivity.class); // 指定MainActivity及前往的界面
				startActivity(intent); // 跳转
				IndexActivity.this.finish(); // 关闭IndexActivity界面
			} else if (gsetuerFlag != null && gsetuerFlag.equals("1")) {
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, GestureVerActivity.class); // 跳转到手势验证
				startActivity(intent);
			} else if (null != loginId && !("").equals(loginId)){
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, GestureSetActivity.class); // 跳转到手势设置
				startActivity(intent);
			}
		}
		// Tabs are created only once this thread's reply reaches the handler, so tabhost has no
		// tabs until then; a failed request leads to ErrorActivity instead.
		new BannerRunnable().start();// 获取首页轮播图片
		
		checkListener checkradio = new checkListener();
		main_radiogroup.setOnCheckedChangeListener(checkradio);
	}
	// 重建全部标签并切换到项目页
	public void setTab(int flag) {
		// ptjHostAct is non-null only while a products host screen exists. It is told the new flag
		// directly, and the rebuilt products tab also gets it as the "flag" extra, so setTab(2)
		// passes "2" both ways.
		if (PriHostActivity.ptjHostAct != null) { // 同步项目页的选中标签
			PriHostActivity pp = PriHostActivity.ptjHostAct;
			pp.changeFouc(flag + "", pp.tabhost);
		}
		// 重新做首页
		tabhost.setCurrentTab(0); // tabhost第一页
		// All four tabs are removed and added again so that the products tab starts again with the
		// new flag; the home tab reuses the banner data already stored in indexAdData.
		tabhost.clearAllTabs(); // 清空全部
		// 第一个tab
		Intent intentIndex = new Intent();
		intentIndex.putExtra("imgUrl", indexAdData);
		intentIndex.setClass(this, HsyIndexNewActivity.class);
		tabhost.addTab(tabhost.newTabSpec("tag1")
				.setIndicator("0")
				.setContent(intentIndex));
		// 第二个tab
		Intent intent2 = new Intent(); // Intent对象，用于activity切换
		intent2.setClass(this, PriHostActivity.class);
		intent2.putExtra("flag", flag + "");
		tabhost.addTab(tabhost.newTabSpec("tag2") // 标签2
				.setIndicator("1") // 指定标签显示的字符串
				.setContent(intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))); // 设定装在标签里面的内容
		// 第三个tab
		tabhost.addTab(tabhost.newTabSpec("tag3") // 标签3
				.setIndicator("2") // 指定标签显示的字符串
				.setContent(new Intent(this, MyAssetsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))); // 设定装在标签里面的内容
		// 第四个tab
		tabhost.addTab(tabhost.newTabSpec("tag4") // 标签4
				.setIndicator("3") // 指定标签显示的字符串
				.setContent(new Intent(this, MoreIndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))); // 设定装在标签里面的内容
		// Selecting index 1 and checking radioBtn keeps the bottom bar in step with the products
		// tab; the listener's own setCurrentTab(1) then has no further effect.
		tabhost.setCurrentTab(1);
		radioBtn.setChecked(true); // prj选中
	}
	// 返回首页
	public void goIndex() {
		// Calls setCurrentTab before checking the button. The check also makes checkListener
		// select tab 0, so the bar and the tab agree whichever of them changes first.
		tabhost.setCurrentTab(0); // 设定第一个标签显示
		radioBtnInedx.setChecked(true);
	}
	// 跳到我的页面
	public void goMy() {
		tabhost.setCurrentTab(2); // 设定第三个标签显示
		radioBtnMy.setChecked(true);
	}
	/**
	 * 主界面背景处理，暂为空
	 */
	public void makeBg() {
	}
	
	@Override
	protected void onResume() {
		// Runs before super.onResume on every return to this screen and resets the background
		// image view through the Blur helper.
		Blur.goneBackImage(mainImg);//毛玻璃效果
		//设置字体大小为正常
		Resources resource=getResources();
		Configuration c = resource.getConfiguration();
		c.fontScale=1f;
		resource.updateConfiguration(c, resource.getDisplayMetrics() );
		// JPush's onResume and onPause calls are paired with the activity's own lifecycle, so push
		// statistics follow whether this screen is visible.
		super.onResume();
		//极光推送  界面可见时调用
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		//极光推送  界面进入后台时调用
		JPushInterface.onPause(this);
	}
	/** 提示对话框，通知用户开通我们平台账户 **/
	private void showDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setTitle("提示");
		// wxflag is read from the preferences each time the dialog opens. "1" means the dialog
		// asks the user to bind an account and leads to CheckIdActivity; any other value offers to
		// open a funds account and leads to OpenAccountActivity.
		wxFlag = this.sharedPreferences.getString("wxflag", "");
		if (null != wxFlag && wxFlag.equals("1")) {
			builder.setMessage("您还未绑定平台账号");
		} else {
			builder.setMessage("立即开通资金账户");
		}
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (null != wxFlag && wxFlag.equals("1")) {
							Intent intent = new Intent();
							intent.setClass(IndexActivity.this,
									CheckIdActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(IndexActivity.this,
									OpenAccountActivity.class);
							startActivity(intent);
							// goIndex moves the bar back to home, so the assets tab the user
							// tapped is not left selected behind the account-opening screen.
							goIndex();
							
						}
					}
				});
		builder.setNeutralButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancelling also moves back to home, because the assets tab must not open
						// for a user without an account.
						goIndex();
						dialog.cancel();
					}
				});
		builder.show();
	}
	/**
	 * 掉接口，获取轮播图片
	 **/
	public class BannerRunnable extends Thread {
		public void run() {
			HttpGet request = new HttpGet(
					"http://www.app-server.example/fnc_reqBannerList.action?c.mobileType=android");
			try {
				HttpClient client = new DefaultHttpClient();
				// Timeout is 1000 ms (one second) for the banner, compared with 10 seconds for the
				// login and registration-ID requests, so a slow server leads to the error screen
				// quickly.
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 1000);
				HttpResponse res = client.execute(request);
				String moreData = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				// what 0 carries the raw response body to the handler, which builds the tabs; any
				// exception, including the timeout, sends what 2 and so opens ErrorActivity.
				msg.what = 0;
				msg.obj = moreData;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Runs on the main thread, so the background threads reach tabhost and startActivity only
	 * through the messages they post here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //轮播图获取成功
				// An empty body is stored as "" and passed to the home tab as its "imgUrl" extra;
				// the home tab receives the body unparsed.
				if (msg.obj.toString() != null
						&& !msg.obj.toString().equals(""))
					indexAdData = msg.obj.toString();
				else
					indexAdData = "";
				// 重新做首页
				// 第一个tab
				Intent intentIndex = new Intent();
				intentIndex.putExtra("imgUrl", indexAdData);
				intentIndex.setClass(IndexActivity.this, HsyIndexNewActivity.class);
				tabhost.addTab(tabhost.newTabSpec("tag1")
						.setIndicator("0")
						.setContent(intentIndex));
				// 第二个tab
				tabhost.addTab(tabhost.newTabSpec("tag2") // 标签2
					.setIndicator("1") // 指定标签显示的字符串
					.setContent(new Intent(IndexActivity.this, PriHostActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))); // 设定装在标签里面的内容
				// 第三个tab
				tabhost.addTab(tabhost.newTabSpec("tag3") // 标签3
					.setIndicator("2") // 指定标签显示的字符串
					.setContent(new Intent(IndexActivity.this, MyAssetsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))); // 设定装在标签里面的内容
				// 第四个tab
				tabhost.addTab(tabhost.newTabSpec("tag4") // 标签4
					.setIndicator("3") // 指定标签显示的字符串
					.setContent(new Intent(IndexActivity.this, MoreIndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))); // 设定装在标签里面的内容
				
				break;
			// what 1 adds the same four tabs, but the home tab always gets an empty "imgUrl", and
			// a body of "-1" is also stored as "".
			case 1: //初始化
				if (msg.obj.toString() != null
				&& !msg.obj.toString().equals("") && !msg.obj.toString().equals("-1"))
					indexAdData = msg.obj.toString();
				else
					indexAdData = "";
				// 重新做首页
				// 第一个tab
				Intent intentIndex_1 = new Intent();
				intentIndex_1.putExtra("imgUrl", "");
				intentIndex_1.setClass(IndexActivity.this, HsyIndexNewActivity.class);
				tabhost.addTab(tabhost.newTabSpec("tag1")
						.setIndicator("0")
						.setContent(intentIndex_1));
				//第二个 标签 prj 
				Intent intent = new Intent(); // Intent对象，用于activity切换
				intent.setClass(IndexActivity.this, PriHostActivity.class); // 理财产品
				tabhost.addTab(tabhost.newTabSpec("tag2") // 标签2
					.setIndicator("1") // 指定标签显示的字符串
					.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))); // 设定装在标签里面的内容
				
				// 第三个tab
				tabhost.addTab(tabhost.newTabSpec("tag3") // 标签3
					.setIndicator("2") // 指定标签显示的字符串
					.setContent(new Intent(IndexActivity.this, MyAssetsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))); // 设定装在标签里面的内容
				// 第四个tab
				tabhost.addTab(tabhost.newTabSpec("tag4") // 标签4
					.setIndicator("3") // 指定标签显示的字符串
					.setContent(new Intent(IndexActivity.this, MoreIndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))); // 设定装在标签里面的内容
				
				break;
			case 2: //错误页面
				Intent intent3 = new Intent();
				intent3.setClass(IndexActivity.this, ErrorActivity.class); // 跳转到错误页面
				startActivity(intent3);
			}
		}
	};
	/**
	 * 登录注册接口 获取用户的基本信息
	 **/
	public class MyRunnable extends Thread {
		/**
		 * Answers "-2", "-1" and "0" clear all saved preferences, which logs the user out, and
		 * show a toast on the main thread. Any other answer is parsed as JSON.
		 */
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.app-server.example/login_login.action?cust.loginId="+URLEncoder.encode(loginId, "UTF-8")+"&cust.password="+URLEncoder.encode(password, "UTF-8")+"&c.mobileType=android&c.mobileId="+JPushInterface.getRegistrationID(IndexActivity.this));
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10*1000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				if (json.trim().equals("-2")) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.clear();
					editor.commit();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(IndexActivity.this, "系统异常您已被迫下线", 1000)
									.show();
						}
					});
				}else if(json.trim().equals("-1")){
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.clear();
					editor.commit();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(IndexActivity.this, "您的密码已被修改请重新登录", 1000)
									.show();
						}
					});
				}else if(json.trim().equals("0")){
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.clear();
					editor.commit();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(IndexActivity.this, "您的密码已被修改请重新登录",1000)
									.show(); 
						}
					});
				}
				else {
					JSONObject array = new JSONObject(json);
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"hsy_parm", Context.MODE_PRIVATE);
					// status "9" clears the saved login. Any other status stores every profile
					// field; if a key is missing, getString throws, nothing is committed and the
					// catch block only logs the error.
					if (array.getString("status").equals("9")) {
						SharedPreferences.Editor editor = mySharedPreferences
								.edit();
						editor.clear();
						editor.commit();
					} else {
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						editor.putString("userName", array.getString("loginId"));
						editor.putString("psw", array.getString("password"));
						editor.putString("custId", array.getString("id"));
						editor.putString("name", array.getString("name"));
						editor.putString("phone", array.getString("phone"));
						editor.putString("status", array.getString("status"));
						editor.putString("unionId", array.getString("unionId"));
						editor.putString("openId", array.getString("openId"));
						editor.putString("headImageUrl", array.getString("headImgUrl"));
						editor.putString("nickName", array.getString("nickName"));
						editor.commit();											
						
						// Repeats the routing check from onCreate after the login data has been
						// saved, using the intent that started this screen.
						gsetuerFlag = sharedPreferences.getString("gsetuerFlag", "");
						if (comIntent.getStringExtra("index") == null && (loginId == null || loginId.equals(""))) { // 正常状况下直接跳回起始页面
							Intent intent = new Intent(); // 跳转页面
							intent.setClass(IndexActivity.this, MainActivity.class); // 指定MainActivity及前往的界面
							startActivity(intent); // 跳转
							IndexActivity.this.finish(); // 关闭IndexActivity界面
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	}
	// 底部标签切换监听
	public class checkListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			
			case R.id.tab_icon_prj:
				tabhost.setCurrentTab(1); // 设定第二个标签显示
				break;
			case R.id.tab_icon_my: // 需要判断登录
				// 每次在跳转之前，重新读取登陆信息
				sharedPreferences = getSharedPreferences("hsy_parm",Context.MODE_PRIVATE);
				loginId=sharedPreferences.getString("userName", "");
				password=sharedPreferences.getString("psw", "");
				status = sharedPreferences.getString("status", "");
				//未登录则跳转登录
				if (password == null || password.equals("")) {
					Intent intent = new Intent();
					intent.putExtra("loginFlag", 1);
					intent.setClass(IndexActivity.this, LoginNewActivity.class);
					startActivity(intent);
					goIndex();
				} else {
					if (status == null || status.equals("")
							|| status.equals("0")) { //注册跳转
						showDialog(IndexActivity.this);
					}else {
						tabhost.setCurrentTab(2); // 设定第三个标签显示
					}
				}
				break;
			case R.id.tab_icon_more:
				tabhost.setCurrentTab(3); // 设定第四个标签显示
				break;
			case R.id.tab_icon_home:
				tabhost.setCurrentTab(0); // 设定第一个标签显示
				break;
			}
		}
	};
	/**
	 * 发送registrationId
	 **/
	public class sendIdRunnable extends Thread {
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.app-server.example/login_mobileMessage.action?c.mobileType=android&c.mobileId="+JPushInterface.getRegistrationID(IndexActivity.this));
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10*1000);
				HttpResponse res = client.execute(request);
				EntityUtils.toString(res.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	}
}
