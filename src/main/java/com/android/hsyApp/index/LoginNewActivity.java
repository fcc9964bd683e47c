/*
 * Runs the sign-in screen, with login, registration and password-reset panels in one frame that
 * ToTurnView switches between. Button handlers check input with Verification, then start a Thread
 * subclass for each server call. Each thread reports an integer code to one of three Handlers,
 * which update the UI on the main thread: hander for login, resHandler for registration,
 * resetHandler for reset. WeChat login runs through ShareSDK (psl, then wxHandler, wxRunnable and
 * wxLoginRunnable) and ends in the same hander codes as password login. A successful login or
 * registration saves the account to the "hsy_parm" preferences, and the launching intent's
 * loginFlag picks the next screen.
 */
package com.android.hsyApp.index;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.hsyApp.R;
import com.android.hsyApp.more.GestureSetActivity;
import com.android.hsyApp.more.GestureVerActivity;
import com.android.hsyApp.myIndex.MySlbActivity;
import com.android.hsyApp.myIndex.RechargeActivity;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.ToTurnView;
import com.android.hsyApp.util.Verification;
import com.android.hsyApp.web.RegResActivity;
import com.android.hsyApp.web.WebUsualActivity;

import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginNewActivity extends Activity {

	/**
	 * Static IndexActivity instance read at creation; only the flag 1 login route uses it, to call
	 * goMy().
	 */
	private IndexActivity activity;
	private Intent intent;
	/**
	 * Preferences file where every successful login or registration writes ifFirst=false.
	 */
	private SharedPreferences sharedPreferencesF;
	private Editor editor;
	/**
	 * request and dc are shared by the registration and reset threads, which call setURI before
	 * each execute; the login threads build their own client.
	 */
	private HttpGet request = new HttpGet();
	private DefaultHttpClient dc = new DefaultHttpClient();
	private Animation shake;
	private Animation head_in;
	private Animation bottom_out;
	// 登录成功后的跳转标识
	private int flag;
	// JPush设备标识
	private String devId;
	/**
	 * Created on the UI thread just before a login thread starts; it is dismissed either by that
	 * thread or by a failure case in hander or wxHandler.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Static reference taken in onCreate; the flag 6 login route finishes it.
	 */
	private GestureVerActivity gestureVerActivity;

	// view
	private View resPage;
	private View resBacklogin;
	private View loginPage;
	private View goRes;
	private View resetPage;
	private View goReset;
	private View resetBacklogin;
	private View loginWx;
	private ViewGroup framePage;
	private EditText userNameView;
	private EditText mPasswordView;
	private EditText registUserName;
	private EditText registPsw;
	private EditText registCode;
	private EditText resetUserName;
	private EditText resetPsw;
	private EditText resetCode;
	private EditText invitationCode;
	private Button loginBtn;
	private TextView loginMsgView;
	private TextView resMsgView;
	private TextView resetMsgView;
	private TextView showPswBtn;
	private TextView resetShowPsw;
	private TextView codeBtn;
	private TextView resetCodeBtn;
	private TextView resBtn;
	private TextView goResetpsw;
	private TextView userAgree;
	/**
	 * Receives the integer tags 0–3 stored on the navigation views; resetHandler also passes 3 to
	 * return to login after a reset.
	 */
	private ToTurnView turnView;
	//邀请码是否显示标识
	private int showFlag=0;

	/**
	 * userName, psw and custId are copied from the login reply before hander gets code 0, so the
	 * flag 3 withdrawal URL can use them.
	 */
	private String userName;
	private String psw;
	private String custId;
	/**
	 * Time of the last accepted tap, shared by the agreement and login buttons for a one-second
	 * debounce.
	 */
	private long lastClick;
	
	//获取验证码读秒
	private volatile int codeTime=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_new);

		// ShareSDK初始化
		ShareSDK.initSDK(getApplicationContext());

		sharedPreferencesF = getSharedPreferences("hsy_ifFirst",
				Context.MODE_PRIVATE);
		editor = sharedPreferencesF.edit();
		// JPush获取
		devId = JPushInterface.getRegistrationID(this);
		gestureVerActivity = GestureVerActivity.gestureVerActivity;

		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);

		activity = IndexActivity.indexOnly;

		// 接收跳转数据
		intent = getIntent();
		// A missing extra gives 0, and hander then opens IndexActivity after login.
		flag = intent.getIntExtra("loginFlag", 0);

		// 获取view
		loginMsgView = (TextView) findViewById(R.id.login_msg_view);
		resMsgView = (TextView) findViewById(R.id.res_msg_view);
		resetMsgView = (TextView) findViewById(R.id.reset_msg_view);
		resPage = findViewById(R.id.res_page_all);
		resBacklogin = findViewById(R.id.back_arrow);
		resBacklogin.setTag(0);
		loginPage = findViewById(R.id.login_page_all);
		goRes = findViewById(R.id.go_res);
		goRes.setTag(1);
		resetPage = findViewById(R.id.reset_page_all);
		goReset = findViewById(R.id.go_reset);
		goReset.setTag(2);
		resetBacklogin = findViewById(R.id.reset_back_arrow);
		resetBacklogin.setTag(3);
		// 帧对象
		framePage = (ViewGroup) findViewById(R.id.frame_all);
		// 转换页面类
		turnView = new ToTurnView(framePage, loginPage, resPage, resetPage);

		// 用户数据
		userNameView = (EditText) findViewById(R.id.userName);
		mPasswordView = (EditText) findViewById(R.id.password);
		loginBtn = (Button) findViewById(R.id.login_button);
		// 微信登录
		loginWx = findViewById(R.id.login_wx);
		// 动画初始化
		head_in = AnimationUtils.loadAnimation(this,
				R.anim.animation_head_in_fast);
		userAgree = (TextView) findViewById(R.id.user_agree);
		// 初始化动画
		framePage.startAnimation(head_in);
		bottom_out = AnimationUtils.loadAnimation(this,
				R.anim.animation_bottom_out_fast);

		// 注册
		registUserName = (EditText) findViewById(R.id.regist_tel_input);
		registPsw = (EditText) findViewById(R.id.regist_psw);
		registCode = (EditText) findViewById(R.id.regist_code_input);
		showPswBtn = (TextView) findViewById(R.id.showPsw);
		codeBtn = (TextView) findViewById(R.id.code_button);
		resBtn = (TextView) findViewById(R.id.res_button);
		invitationCode=(EditText) findViewById(R.id.regist_inv_code);

		// 重置密码
		resetUserName = (EditText) findViewById(R.id.reset_tel_input);
		resetPsw = (EditText) findViewById(R.id.reset_psw);
		resetCode = (EditText) findViewById(R.id.reset_code_input);
		resetShowPsw = (TextView) findViewById(R.id.reset_showPsw);
		resetCodeBtn = (TextView) findViewById(R.id.reset_code_button);
		goResetpsw = (TextView) findViewById(R.id.go_reset_psw);

		// 绑定事件
		bindClick();
	}

	/**
	 * 统一绑定触控事件
	 */
	private void bindClick() {
		// 转换页面点击事件绑定
		OnClickListener turnListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every view bound to turnListener must carry an Integer tag, or the cast fails.
				Object tag = v.getTag();
				turnView.todoTurn((Integer) tag);
			}
		};

		OnClickListener finishListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				myFinish();
			}
		};
		
		//显示邀请码按钮事件
		findViewById(R.id.inv_btn).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// showFlag tracks visibility only; MyResRunnable sends the invitation field's text
				// whether or not it is shown.
				if (showFlag==0) {
					showFlag=1;
					invitationCode.setVisibility(View.VISIBLE);
				}else {
					showFlag=0;
					invitationCode.setVisibility(View.GONE);
				}
			}});

		// 微信登录
		loginWx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform weixin = ShareSDK.getPlatform(LoginNewActivity.this,
						Wechat.NAME);
				// 清除已有授权
				weixin.removeAccount(true);
				authorize(weixin);
			}
		});
		//用户协议跳转
		userAgree.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// A tap counts only if more than 1000 ms have passed since the last accepted one.
				// For example, a tap at 5000 ms followed by one at 5800 ms gives 800, so the
				// second is ignored.
				if (System.currentTimeMillis() - lastClick > 1000) {
					Intent intent = new Intent();
					intent.putExtra("webTitle", "用户协议");
					intent 
							.putExtra(
									"webUrl",
									"http://www.app-server.example/register_agree.action?c.mobileType=android");
					intent.setClass(LoginNewActivity.this,
							WebUsualActivity.class);
					startActivity(intent);
					lastClick=System.currentTimeMillis();
				}
			}});

		// 登录方法
		loginBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// lastClick is updated whether or not the password check passes, so even a
				// rejected attempt starts the one-second wait.
				if (System.currentTimeMillis() - lastClick > 1000) {
				// 验证密码是否合法
				if (!Verification.isPsw(mPasswordView.getText().toString())) {
					showMsg(loginMsgView, mPasswordView,
							"密码只能由 6~32 位数字，字母及常用符号组成");
					loginMsgView.startAnimation(shake);
				} else {
					progressDialog = ProgressDialog.show(LoginNewActivity.this,
							"请稍等", "验证中", true);
					new MyRunnable().start();
				}
				lastClick=System.currentTimeMillis();
				}
			}
		});

		// 重置密码显示事件
		resetShowPsw.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Uses PublicClass.showPsw; the local showPsw method below is not called from
				// these handlers.
				PublicClass.showPsw(resetShowPsw, resetPsw);
			}
		});

		// 注册密码显示事件
		showPswBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PublicClass.showPsw(showPswBtn, registPsw);
			}
		});

		// 注册获取验证码点击事件
		codeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 判断号码是否合法
				if (!Verification.isMobile(registUserName.getText().toString())) {
					showMsg(resMsgView, registUserName,
							"请您输入有效的手机号码");
				} else if(codeTime==0){
					codeTime=-1;
					new MyCodeRunnable().start();
				}

			}

		});

		// 重置获取验证码点击事件
		resetCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 判断号码是否合法
				if (!Verification
						.isMobile(resetUserName.getText().toString())) {
					showMsg(resetMsgView, resetUserName,
							"请您输入有效的手机号码");
				} else if(codeTime==0){
					codeTime=-1;
					new resetCodeRunnable().start();
				}

			}

		});

		// 注册
		resBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order (phone, password, non-empty code); the first failure is
				// shown and no request is sent.
				if (!Verification.isMobile(registUserName.getText().toString())) {
					showMsg(resMsgView, registUserName,
							"请您输入有效的手机号码");
					resMsgView.startAnimation(shake);
				} else if (!Verification.isPsw(registPsw.getText().toString())) {
					showMsg(resMsgView, registPsw,
							"密码只能由 6~32 位数字，字母及常用符号组成");
					resMsgView.startAnimation(shake);
				} else if (registCode.getText().toString().equals("")) {
					showMsg(resMsgView, registCode, "请输入验证码");
					resMsgView.startAnimation(shake);
				} else {
					new MyResRunnable().start();
				}
			}
		});

		// 忘记密码重置
		goResetpsw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same ordered checks as registration, here for the reset fields.
				if (!Verification.isMobile(resetUserName.getText().toString())) {
					showMsg(resetMsgView, resetUserName,
							"请您输入有效的手机号码");
					resetMsgView.startAnimation(shake);
				} else if (!Verification.isPsw(resetPsw.getText().toString())) {
					showMsg(resetMsgView, resetPsw,
							"密码只能由 6~32 位数字，字母及常用符号组成");
					resetMsgView.startAnimation(shake);
				} else if (resetCode.getText().toString().equals("")) {
					showMsg(resetMsgView, resetCode, "请输入验证码");
					resetMsgView.startAnimation(shake);
				} else {
					new resetRunnable().start();
				}

			}
		});

		// 注册回退按钮点击事件绑定
		resBacklogin.setOnClickListener(turnListener);
		// 转换至注册按钮绑定
		goRes.setOnClickListener(turnListener);
		// 转换至重置密码按钮绑定
		goReset.setOnClickListener(turnListener);
		// 重置密码回退按钮点击事件绑定
		resetBacklogin.setOnClickListener(turnListener);

		// 登录页面close按钮
		findViewById(R.id.login_close).setOnClickListener(finishListener);
		// 注册页面close按钮
		findViewById(R.id.res_close).setOnClickListener(finishListener);
		// 重置页面close按钮
		findViewById(R.id.reset_close).setOnClickListener(finishListener);
	}

	// 密码显示功能
	private void showPsw(TextView tv, EditText ed) {
		// Chooses the state from the button's current label text, so the label must match one of
		// the two literals exactly.
		if (tv.getText().toString().equals("显示")) {
			tv.setText("隐藏");
			ed.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			tv.setText("显示");
			ed.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}

	// 提示事件
	private void showMsg(final TextView msgView, final View focuView,
			final String msg) {
		// 显示错误信息
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);
		// 将光标置于错误信息区
		focuView.setFocusable(true);
		focuView.setFocusableInTouchMode(true);
		focuView.requestFocus();
		focuView.requestFocusFromTouch();

		focuView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				msgView.setVisibility(View.GONE);
				focuView.setOnFocusChangeListener(null);

			}

		});

	}

	@Override
	protected void onDestroy() {
		// Resetting codeTime stops either countdown thread, since both loop only while it is above
		// zero; they exit after their current sleep.
		codeTime=0;
		loginPage.startAnimation(bottom_out);
		super.onDestroy();
	}

	// 退出方法
	private void myFinish() {
		// finish() is delayed 300 ms so the exit animation is visible before the activity closes.
		framePage.startAnimation(bottom_out);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				LoginNewActivity.this.finish();
			}

		}, 300);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myFinish();
		}
		// Returns true for every key, so all key events are consumed here; only Back causes an
		// action.
		return true;
	}

	private void authorize(Platform plat) {
		plat.setPlatformActionListener(psl);
		// 关闭SSO授权
		plat.SSOSetting(true);
		// Asks for the user's profile; the result comes back to psl as ACTION_USER_INFOR.
		plat.showUser(null);
	}

	// 微信授权回调
	PlatformActionListener psl = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int action, Throwable tb) {
			// Only failures while fetching user info show a toast; other failures are only logged.
			if (action == Platform.ACTION_USER_INFOR) {
				wxHandler.sendEmptyMessage(4);
			}
			tb.printStackTrace();
		}

		@Override
		public void onComplete(Platform arg0, int action,
				HashMap<String, Object> user) {
			// The action is not checked; any completion posts the user map as what=1.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = user;
			wxHandler.sendMessage(msg);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
		}
	};

	// 回调后逻辑事件
	private String wxUrl;
	private String wxloginId;
	private String wxPsw;
	/**
	 * Codes: 1 means authorization succeeded and carries the user map, 2 carries the server's
	 * reply to the WeChat registration, 3 shows a cancel toast, 4 shows an error toast.
	 */
	private Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 成功得到授权，通过user获取相关信息
				progressDialog = ProgressDialog.show(LoginNewActivity.this,
						"请稍等", "验证中", true);
				if (msg.obj instanceof Map) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
					// The nickname is encoded twice. For example, a space becomes "+" and then
					// "%2B", so the receiver must decode twice. The other fields are appended raw,
					// and wxRunnable later turns their spaces into %20.
					wxUrl = "c.openId=" + res.get("openid") + "&c.nickName="
							+ URLEncoder.encode(URLEncoder
									.encode(res.get("nickname").toString()
											.trim())) + "&c.city="
							+ res.get("city") + "&c.headImgUrl="
							+ res.get("headimgurl") + "&c.province="
							+ res.get("province") + "&c.sex=" + res.get("sex")
							+ "&c.unionId=" + res.get("unionid");
					new wxRunnable().start();
				}
				break;
			case 2:
				// res处理结果
				String wxRes = msg.obj.toString().trim();
				// The reply is expected as loginId@password. "0" or a reply without '@' dismisses
				// the dialog and shows the error toast. The -1 limit keeps trailing empty fields,
				// so "abc@" splits into ["abc", ""] and res[1] still exists.
				if (!wxRes.equals("0") && wxRes.contains("@")) {
					String[] res = wxRes.split("@", -1);
					wxloginId = res[0];
					wxPsw = res[1];
					// 登录
					new wxLoginRunnable().start();
				} else {
					progressDialog.dismiss();
					wxHandler.sendEmptyMessage(4);
				}
				break;
			case 3:
				Toast.makeText(LoginNewActivity.this, "授权操作已取消", 0).show();
				break;
			case 4:
				Toast.makeText(LoginNewActivity.this, "授权操作遇到错误，请稍后再试", 0)
						.show();
				break;
			}
		}
	};

	/**
	 * Sends the WeChat profile to the server with a 10-second connect timeout and posts the body
	 * to wxHandler as code 2. Any exception goes to hander code 3, which dismisses the dialog and
	 * shows the timeout toast.
	 */
	public class wxRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.app-server.example/"
								+ "register_weiXinLogin.action?"
								+ wxUrl.replaceAll(" ", "%20")
								+ "&c.mobileType=android");

				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 2;
				msg.obj = json;
				wxHandler.sendMessage(msg);
			} catch (Exception e) {
				hander.sendEmptyMessage(3);
				e.printStackTrace();
			}
		}
	}

	// 微信登录
	public class wxLoginRunnable extends Thread {

		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.app-server.example/"
						+ "login_login.action?cust.loginId=" + wxloginId
						+ "&cust.password=" + wxPsw
						+ "&c.mobileType=android&c.mobileId=" + devId);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				// 解析json字符串
				if (json.trim().equals("-2")) {
					hander.sendEmptyMessage(-1);
				} else if (json.trim().equals("-1")) {
					hander.sendEmptyMessage(1);
				} else if (json.trim().equals("0")) {
					hander.sendEmptyMessage(2);
				} else {
					JSONObject array = new JSONObject(json);
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"hsy_parm", Activity.MODE_PRIVATE);
					Editor editor = mySharedPreferences.edit();
					// 记住用户登录信息
					editor.putString("userName", array.getString("loginId"));
					editor.putString("psw", array.getString("password"));
					editor.putString("custId", array.getString("id"));
					editor.putString("name", array.getString("name"));
					editor.putString("phone", array.getString("phone"));
					editor.putString("status", array.getString("status"));
					editor.putString("unionId", array.getString("unionId"));
					editor.putString("openId", array.getString("openId"));
					editor.putString("headImageUrl",
							array.getString("headImgUrl"));
					editor.putString("nickName", array.getString("nickName"));
					editor.putString("wxflag", "1");
					// commit() writes synchronously, so the screens opened by hander code 0 can
					// read the saved account.
					editor.commit();

					userName = array.getString("loginId");
					psw = array.getString("password");
					custId = array.getString("id");
					hander.sendEmptyMessage(0);
				}
				// Runs after the result code is posted, but only when no exception occurred; the
				// catch path relies on hander 3 to dismiss instead.
				progressDialog.dismiss();
			} catch (Exception ex) {
				hander.sendEmptyMessage(3);
				ex.printStackTrace();
			}
		}
	}

	// 忘记密码验证码读秒
	public class resetTimeRunnable extends Thread {

		@Override
		public void run() {
			while (codeTime > 0) {
				try {
					codeTime--;
					if(codeTime==0){
						resetHandler.sendEmptyMessage(3);
					} else{
						resetHandler.sendEmptyMessage(2);
					}
					Thread.sleep(1000);
				} catch (Exception ex) {
					resetHandler.sendEmptyMessage(0);
					ex.printStackTrace();
				}
			}
		}
	}

	// 忘记密码获取验证码
	public class resetCodeRunnable extends Thread {
		/**
		 * A reply of "2" means the number is not registered, so codeTime returns to 0 and -2 shows
		 * the error. Any other reply posts -1, and resetHandler then starts the countdown. An
		 * exception only resets codeTime, with no message.
		 */
		@Override
		public void run() {
			try {

				request.setURI(new URI("http://www.app-server.example/" + "ajax_cust_phone.action?"
						+ "c.phone=" + resetUserName.getText().toString()
						+ "&c.mobileType=android"));
				HttpResponse res = dc.execute(request);
				if (EntityUtils.toString(res.getEntity()).equals("2")) {
					codeTime=0;
					resetHandler.sendEmptyMessage(-2);
				} else {
					// 读秒开始
					resetHandler.sendEmptyMessage(-1);
				}

			} catch (Exception e) {
				codeTime=0;
				e.printStackTrace();
			}

		}
	}

	// 忘记密码提交事件
	public class resetRunnable extends Thread {
		@Override
		public void run() {
			try {

				// The code is verified first, and only a reply of exactly "1" leads to the
				// password update. The phone number is sent as both loginId and phone. Exceptions
				// are only logged, so the user sees no result.
				request.setURI(new URI("http://www.app-server.example/" + "ajax_v_phone.action?"
						+ "c.phone=" + resetUserName.getText().toString()
						+ "&c.verify=" + URLEncoder.encode(resetCode.getText().toString(), "UTF-8")
						+ "&c.mobileType=android"));
				HttpResponse codeRes = dc.execute(request);
				if (EntityUtils.toString(codeRes.getEntity()).equals("1")) {
					request.setURI(new URI("http://www.app-server.example/"
							+ "register_forgetUpdate.action?cust.loginId="
							+ resetUserName.getText().toString()
							+ "&cust.password="
							+ URLEncoder.encode(resetPsw.getText().toString(), "UTF-8")
							+ "&cust.phone="
							+ resetUserName.getText().toString()
							+ "&c.mobileType=android"));
					HttpResponse res = dc.execute(request);
						String json = EntityUtils.toString(res.getEntity());
						// 修改成功
						if (json.trim().equals("1")) {
							resetHandler.sendEmptyMessage(1);
						} else {
							// 修改失败
							resetHandler.sendEmptyMessage(0);
						}
				} else {
					// 验证码错误
					resetHandler.sendEmptyMessage(-3);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Codes: 0 update failed, 1 success, 2 countdown tick, 3 countdown done, -1 start countdown,
	 * -2 unknown phone, -3 wrong code.
	 */
	private Handler resetHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showMsg(resetMsgView, resetCode, "修改失败");
				resetMsgView.startAnimation(shake);
				break;
			case 1:
				// 转回登录页面
				turnView.todoTurn(3);
				Toast.makeText(LoginNewActivity.this, "修改成功请重新登录", 1000)
						.show();
				break;
			case 2:
				resetCodeBtn.setText(codeTime + "秒后重试");
				break;
			case -1:
				// Set on the main thread before the thread starts, so its loop condition is
				// already true on entry.
				codeTime=60;
				// 读秒开始
				new resetTimeRunnable().start();
				break;
			case -2:
				showMsg(resetMsgView, resetUserName, "手机号码不存在");
				resetMsgView.startAnimation(shake);
				break;
			case -3:
				showMsg(resetMsgView, resetCode, "验证码不正确");
				resetMsgView.startAnimation(shake);
				break;
			case 3:
				resetCodeBtn.setText("获取验证码");
				break;
			}

		}
	};

	// 注册获取验证码
	public class MyCodeRunnable extends Thread {
		@Override
		public void run() {
			try {

				request.setURI(new URI("http://www.app-server.example/" + "ajax_telephoneVerify.action?"
						+ "c.phone=" + registUserName.getText().toString()
						+ "&c.mobileType=android"));
				HttpResponse telRes=dc.execute(request);
				if(EntityUtils.toString(telRes.getEntity()).equals("1")) {
				request.setURI(new URI("http://www.app-server.example/" + "ajax_regCard.action?"
						+ "c.phone=" + registUserName.getText().toString()
						+ "&c.mobileType=android"));
				EntityUtils.toString(dc.execute(request).getEntity());
				
				codeTime=60;
				// 读秒开始
				new TimeRunnable().start();		
					
				}  else {
					codeTime=0;
					resHandler.sendEmptyMessage(-2);
				}
				

			} catch (Exception e) {
				codeTime=0;
				e.printStackTrace();
			}

		}
	}

	// 注册
	public class MyResRunnable extends Thread {

		@Override
		public void run() {
			try {
				request.setURI(new URI("http://www.app-server.example/"
						+ "register_addMobile.action?cust.loginId="
						+ registUserName.getText().toString()
						+ "&cust.password="
						+ URLEncoder.encode(registPsw.getText().toString(), "UTF-8")
						+ "&cust.phone="
						+ registUserName.getText().toString()
						+ "&c.loginId="
						+ registUserName.getText().toString()
						+ "&c.phone="
						+ registUserName.getText().toString() + "&cust.invitCode="+ URLEncoder.encode(invitationCode.getText().toString(), "UTF-8") +"&c.yzm="
						+ URLEncoder.encode(registCode.getText().toString(), "UTF-8")
						+ "&c.mobileType=android&c.mobileId=" + devId));
				HttpResponse res = dc.execute(request);

				String json = EntityUtils.toString(res.getEntity());
				if (json.trim().equals("-3")) {
					resHandler.sendEmptyMessage(-3);
				} else if (json.trim().equals("-2")) {
					resHandler.sendEmptyMessage(-2);
				} else if (json.trim().equals("-1")) {
					resHandler.sendEmptyMessage(-1);
				} else if (json.trim().equals("0")) {
					resHandler.sendEmptyMessage(0);
				} else {
					// 注册成功，保存用户信息
					JSONObject array = new JSONObject(json);
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"hsy_parm", Activity.MODE_PRIVATE);
					Editor editor = mySharedPreferences.edit();
					// 记住用户登录信息
					editor.putString("userName", array.getString("loginId"));
					editor.putString("psw", array.getString("password"));
					editor.putString("custId", array.getString("id"));
					editor.putString("name", array.getString("name"));
					editor.putString("phone", array.getString("phone"));
					editor.putString("status", array.getString("status"));
					editor.putString("unionId", array.getString("unionId"));
					editor.putString("openId", array.getString("openId"));
					editor.putString("headImageUrl",
							array.getString("headImgUrl"));
					editor.putString("nickName", array.getString("nickName"));
					editor.putString("wxflag", "0");
					editor.commit();
					resHandler.sendEmptyMessage(1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same countdown as resetTimeRunnable, driving codeBtn through resHandler codes 2 and 3.
	 */
	public class TimeRunnable extends Thread {
		@Override
		public void run() {
			while (codeTime > 0) {
				try {
					codeTime--;
					if(codeTime==0){
						resHandler.sendEmptyMessage(3);
					}else{
					resHandler.sendEmptyMessage(2);
					}
					Thread.sleep(1000);
				} catch (Exception ex) {
					resHandler.sendEmptyMessage(0);
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Codes -3, -2 and -1 show field errors, 0 a timeout toast, 1 success, and 2 and 3 the
	 * countdown label.
	 */
	private Handler resHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -3:
				showMsg(resMsgView, registCode, "验证码不正确");
				resMsgView.startAnimation(shake);
				break;
			case -2:
				showMsg(resMsgView, registUserName, "手机号码已存在");
				resMsgView.startAnimation(shake);
				break;
			case -1:
				showMsg(resMsgView, registUserName, "注册用户已存在");
				resMsgView.startAnimation(shake);
				break;
			case 0:
				Toast.makeText(LoginNewActivity.this, "服务器连接超时", 1000).show();
				break;
			case 1:
				Toast.makeText(LoginNewActivity.this, "注册成功已自动登录", 1000)
						.show();
				// One Intent object is pointed at two classes in turn; GestureSetActivity starts
				// second, so it opens above RegResActivity.
				Intent intent = new Intent();
				intent.setClass(LoginNewActivity.this,
						RegResActivity.class);
				startActivity(intent);
				intent.setClass(LoginNewActivity.this,
						GestureSetActivity.class);
				startActivity(intent);
				editor.putBoolean("ifFirst", false);
				editor.commit();
				finish();
				break;
			case 2:
				codeBtn.setText(codeTime + "秒后重试");
				break;
			case 3:
				codeBtn.setText("获取验证码");
				break;
			}

		}
	};

	/**
	 * The user name is URL-encoded and the password is sent as PublicClass.MD5 of the typed text.
	 * The reply mapping and preference writes match wxLoginRunnable, except that wxflag is "0".
	 */
	public class MyRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.app-server.example/"
								+ "login_login.action?c.pinyinCode=1&cust.loginId="
								+ URLEncoder.encode(userNameView.getText().toString(), "UTF-8")
								+ "&cust.password="
								+ PublicClass.MD5(mPasswordView.getText()
										.toString())
								+ "&c.mobileType=android&c.mobileId=" + devId);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				// 解析json字符串
				if (json.trim().equals("-2")) {
					hander.sendEmptyMessage(-1);
				} else if (json.trim().equals("-1")) {
					hander.sendEmptyMessage(1);
				} else if (json.trim().equals("0")) {
					hander.sendEmptyMessage(2);
				} else {
					JSONObject array = new JSONObject(json);
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"hsy_parm", Activity.MODE_PRIVATE);
					Editor editor = mySharedPreferences.edit();
					// 记住用户登录信息
					editor.putString("userName", array.getString("loginId"));
					editor.putString("psw", array.getString("password"));
					editor.putString("custId", array.getString("id"));
					editor.putString("name", array.getString("name"));
					editor.putString("phone", array.getString("phone"));
					editor.putString("status", array.getString("status"));
					editor.putString("unionId", array.getString("unionId"));
					editor.putString("openId", array.getString("openId"));
					editor.putString("headImageUrl",
							array.getString("headImgUrl"));
					editor.putString("nickName", array.getString("nickName"));
					editor.putString("wxflag", "0");
					editor.commit();

					userName = array.getString("loginId");
					psw = array.getString("password");
					custId = array.getString("id");
					hander.sendEmptyMessage(0);
				}
				progressDialog.dismiss();
			} catch (Exception ex) {
				hander.sendEmptyMessage(3);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Code 0 means logged in and routes by flag; 1 unknown user, 2 wrong password, 3 connection or
	 * parse failure, -1 server error. Each failure case dismisses the dialog.
	 */
	@SuppressWarnings("deprecation")
	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// Routes: 0 opens IndexActivity; 1 calls goMy, then gesture setup; 2 gesture
				// setup; 3 opens the withdrawal web page with the saved credentials, then gesture
				// setup; 4 MySlbActivity; 5 RechargeActivity; 6 gesture reset and closes the
				// gesture check screen. Any other value skips straight to saving ifFirst and
				// finishing.
				if (flag == 0) {
					Intent intent = new Intent();
					intent.setClass(LoginNewActivity.this, IndexActivity.class);
					startActivity(intent);
				} else if (flag == 1) {
					Toast.makeText(LoginNewActivity.this, "登录成功", 1000).show();
					activity.goMy();
					// Reuses the launching intent, so its extras, including loginFlag, go to
					// GestureSetActivity too.
					intent.setClass(LoginNewActivity.this,
							GestureSetActivity.class);
					startActivity(intent);
				} else if (flag == 2) {
					Toast.makeText(LoginNewActivity.this, "登录成功", 1000).show();
					intent.setClass(LoginNewActivity.this,
							GestureSetActivity.class);
					startActivity(intent);
				} else if (flag == 3) {
					Toast.makeText(LoginNewActivity.this, "登录成功", 1000).show();
					Intent webIntent = new Intent();
					webIntent.putExtra("webTitle", "提现");
					webIntent
							.putExtra(
									"webUrl",
									"http://www.app-server.example/"
											+ "fnc_showTakeMoney.action?c.custId="
											+ custId + "&cust.loginId="
											+ userName + "&cust.password="
											+ psw + "&c.mobileType=android");
					webIntent.setClass(LoginNewActivity.this,
							WebUsualActivity.class);
					startActivity(webIntent);
					// The same webIntent is retargeted, so GestureSetActivity also receives the
					// webTitle and webUrl extras.
					webIntent.setClass(LoginNewActivity.this,
							GestureSetActivity.class);
					startActivity(webIntent);
				} else if (flag == 4) {
					Toast.makeText(LoginNewActivity.this, "登录成功", 1000).show();
					Intent webIntent = new Intent();
					webIntent.setClass(LoginNewActivity.this,
							MySlbActivity.class);
					startActivity(webIntent);
					webIntent.setClass(LoginNewActivity.this,
							GestureSetActivity.class);
					startActivity(webIntent);
				} else if (flag == 5) {
					Toast.makeText(LoginNewActivity.this, "登录成功", 1000).show();
					Intent webIntent = new Intent();
					webIntent.setClass(LoginNewActivity.this,
							RechargeActivity.class);
					startActivity(webIntent);
					webIntent.setClass(LoginNewActivity.this,
							GestureSetActivity.class);
					startActivity(webIntent);
				}  else if (flag == 6) {
					Toast.makeText(LoginNewActivity.this, "请重置手势密码", 1000).show();
					Intent webIntent = new Intent();
					webIntent.setClass(LoginNewActivity.this,
							GestureSetActivity.class);
					startActivity(webIntent);
					gestureVerActivity.finish();
				} 
				// Runs for every flag value, including ones with no matching route.
				editor.putBoolean("ifFirst", false);
				editor.commit();
				finish();
				break;
			case 1:
				progressDialog.dismiss();
				showMsg(loginMsgView, userNameView, "用户名不存在");
				loginMsgView.startAnimation(shake);
				break;
			case 2:
				progressDialog.dismiss();
				showMsg(loginMsgView, mPasswordView, "密码错误");
				loginMsgView.startAnimation(shake);
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(LoginNewActivity.this, "服务器连接超时", 1000).show();
				break;
			case -1:
				progressDialog.dismiss();
				showMsg(loginMsgView, userNameView, "系统异常请稍后再试");
				loginMsgView.startAnimation(shake);
				break;
			}
		}
	};

}
