/*
 * Links a WeChat identity to an account in two steps. First the ID number, which may be left
 * blank, is checked with the server. The reply either gives a web address to open or the account
 * holder's details, and an SMS code sent to that phone then confirms the binding. Each network
 * call runs on its own thread and reports back by posting a numbered message to one Handler, which
 * updates the views and starts the follow-up threads. After a successful bind, the returned
 * credentials drive a login whose profile is saved to the "hsy_parm" preferences, alongside a
 * check of whether the WeChat user follows the account.
 */
package com.android.hsyApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.util.Constant;
import com.android.hsyApp.util.IDCard;
import com.android.hsyApp.web.OpenAccountActivity;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CheckIdActivity extends Activity {

	/**
	 * 微信验证
	 * */
	private IndexActivity activity;
	/**
	 * Step1 holds the ID entry form and Step2 the confirmation form; the handler swaps them when
	 * the check returns account details.
	 */
	private View Step1, Step2;
	private EditText codeNoView, checkIdEdit;
	private TextView codeBtn, checkName, checkIdText, checkTel, checkBind;
	private TextView msgView, codeMsgView;
	/**
	 * codeTime is the countdown in seconds before another SMS code may be requested; zero means a
	 * request is allowed.
	 */
	private int flag = 0, codeTime = 0;
	private Animation shake, head_in;
	/**
	 * telNo is filled from the ID check reply and is the phone number the SMS code request
	 * targets.
	 */
	private String idNo, telNo;
	private SharedPreferences sharedPreferences;
	/**
	 * loginId, custId and unionId come from saved preferences; wxCustId, openId, wxloginId and
	 * wxPsw are filled from server replies as the flow proceeds; devId is the push registration id
	 * sent with the login.
	 */
	private String loginId, custId, unionId, wxCustId, openId, devId, wxloginId, wxPsw;
	/**
	 * One request object and client are reused by the code, check and bind threads, while the
	 * login, subscribe and callback threads each build their own client with a 10-second connect
	 * timeout.
	 */
	private HttpGet request = new HttpGet();
	private DefaultHttpClient dc = new DefaultHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_id);

		Step1 = findViewById(R.id.step_1);
		Step2 = findViewById(R.id.step_2);
		codeNoView = (EditText) findViewById(R.id.check_code);

		head_in = AnimationUtils.loadAnimation(this, R.anim.animation_head_in_check);

		codeBtn = (TextView) findViewById(R.id.code_button);
		checkIdEdit = (EditText) findViewById(R.id.check_id_edit);
		checkName = (TextView) findViewById(R.id.check_name);
		checkIdText = (TextView) findViewById(R.id.check_id_text);
		checkTel = (TextView) findViewById(R.id.check_tel);

		sharedPreferences = getSharedPreferences("hsy_parm", android.content.Context.MODE_PRIVATE);
		loginId = sharedPreferences.getString("userName", "");
		custId = sharedPreferences.getString("custId", "");
		unionId = sharedPreferences.getString("unionId", "");

		msgView = (TextView) findViewById(R.id.id_msg_view);
		codeMsgView = (TextView) findViewById(R.id.code_msg_view);
		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);

		// 获取推送注册id
		devId = JPushInterface.getRegistrationID(this);

		checkBind = (TextView) findViewById(R.id.check_bind);
		// Static reference to the index screen, on which goIndex is called after a completed
		// login.
		activity = IndexActivity.indexOnly;

		bindBtn();

	}

	private void bindBtn() {

		codeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap while codeTime is above zero does nothing, and setting it to 60 before the
				// threads start keeps a quick second tap from starting another countdown and
				// request.
				if (codeTime == 0) {
					codeTime = 60;
					new TimeRunnable().start();
					new MyCodeRunnable().start();
				}
			}
		});

		findViewById(R.id.check_next).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				idNo = checkIdEdit.getText().toString();
				// A blank ID number skips local validation, and the check still runs with an empty
				// card number plus the saved login and customer ids.
				if (idNo.trim().equals("")) {
					new wxRunnable().start();
				} else {
					// An empty result from IDCardValidate counts as a pass; any other result is
					// its error text, shown under the ID field through message 0.
					if (IDCard.IDCardValidate(idNo).equals(""))
						new wxRunnable().start();
					else {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = IDCard.IDCardValidate(idNo);
						handler.sendMessage(msg);
					}
				}
			}
		});

		checkBind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The bind is only attempted once a code has been typed; otherwise the prompt is
				// shown under the code field.
				if (codeNoView.getText().toString().trim().equals("")) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "请输入验证码";
					handler.sendMessage(msg);
				} else
					new bindRunnable().start();
			}
		});

	}

	/**
	 * Runs on the main thread and is where the views change. Worker threads post codes to it: 0
	 * and 1 show errors, 2 is the ID check reply, 3 a failed login or connection, 4 and 5 the
	 * countdown label, 6 a completed login, 7 the bind reply and 8 the subscribe notice.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showMsg(msgView, msg.obj.toString());
				break;
			case 1:
				showMsg(codeMsgView, msg.obj.toString());
				break;
			case 2:
				// A reply of "0" shows the connection error and leaves the screen on step one.
				if (msg.obj.toString().equals("0"))
					showMsg(msgView, "服务器连接失败");
				else {
					// A reply starting with http is a page address, opened in the web account
					// screen instead of moving to step two.
					if (msg.obj.toString().startsWith("http")) {
						Intent intent = new Intent();
						intent.putExtra("webUrl", msg.obj.toString());
						intent.setClass(CheckIdActivity.this, OpenAccountActivity.class);
						startActivity(intent);
					} else {
						// Otherwise the reply is name@phone@customerId@bound; for example,
						// "A@B@C@0" shows name A and phone B, stores C as wxCustId and leaves
						// binding enabled.
						String[] res = msg.obj.toString().split("@");
						checkName.setText("姓名:" + res[0]);
						checkIdText.setText("身份证号:" + idNo);
						checkTel.setText("手机:" + res[1]);
						telNo = res[1];
						wxCustId = res[2];
						Step1.setVisibility(View.GONE);
						Step2.setVisibility(View.VISIBLE);
						Step2.startAnimation(head_in);
						// Any fourth field other than "0" means the ID is already bound, so the
						// bind button is disabled and the code entry is hidden.
						if (!res[3].equals("0")) {
							checkBind.setEnabled(false);
							checkBind.setBackgroundResource(R.drawable.textGrey);
							checkBind.setText("该身份证号已被绑定");
							findViewById(R.id.code_view).setVisibility(View.GONE);
						}
					}
				}
				flag = 1;
				break;
			case 3:
				Toast.makeText(CheckIdActivity.this, "服务器连接失败", 1000).show();

				break;
			case 4:
				codeBtn.setText(codeTime + "秒后重试");
				break;
			case 5:
				codeBtn.setText("获取验证码");
				break;
			case 6:
				activity.goIndex();
				Toast.makeText(CheckIdActivity.this, "账号绑定成功", 1000).show();
				finish();
				break;
			case 7:
				// Bind reply: "-1" is a wrong code, a reply containing 成功 starts with
				// loginId@password, and any other reply carries its message as the third
				// @-separated field.
				String res = msg.obj.toString();
				if (res.equals("-1"))
					showMsg(codeMsgView, "验证码错误");
				else {
					if (res.indexOf("成功") > -1) {
						String[] resArray = msg.obj.toString().split("@");
						wxloginId = resArray[0];
						wxPsw = resArray[1];
						// Login and the subscribe check run in parallel; only the login result
						// closes this screen, through message 6.
						new wxLoginRunnable().start();
						new wxCheckRunnable().start();

					} else {
						String[] resArray = msg.obj.toString().split("@");
						showMsg(codeMsgView, resArray[2]);
					}
				}
				break;
			case 8:
				showDialog(CheckIdActivity.this);
				break;
			}
		}

	};

	private void showDialog(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("");
		builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.show();

	}

	/**
	 * Shared error display: it unhides the label, sets the text and replays the shake so that a
	 * repeated error is noticed.
	 */
	private void showMsg(TextView tView, String msg) {
		tView.setVisibility(View.VISIBLE);
		tView.setText(msg);
		tView.startAnimation(shake);
	}
	
	/**
	 * 手机验证码
	 * */
	public class MyCodeRunnable extends Thread {

		@Override
		public void run() {
			try {
				// Asks the server to send a code to telNo. The reply is read and discarded and
				// failures are only logged, so the countdown runs either way.
				request.setURI(new URI("http://www.app-server.example/ajax_reqWeiXinBindCode.action?c.phone=" + telNo + "&c.mobileType=android"));
				EntityUtils.toString(dc.execute(request).getEntity());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public class TimeRunnable extends Thread {
		@Override
		public void run() {
			// Ticks once a second. Starting from 60, the first tick shows 59 seconds; the sixtieth
			// tick brings codeTime to 0, sends message 5 to restore the label and ends the loop.
			while (codeTime > 0) {
				try {
					codeTime--;
					if (codeTime == 0)
						handler.sendEmptyMessage(5);
					else
						handler.sendEmptyMessage(4);
					Thread.sleep(1000);
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 绑定操作
	 * */
	public class bindRunnable extends Thread {
		@Override
		public void run() {
			try {
				idNo = checkIdEdit.getText().toString();
				// Sends the typed code with the unionId from preferences and the wxCustId taken
				// from the step-one reply.
				request.setURI(new URI("http://www.app-server.example/register_weiXinBind.action?c.yzm=" + codeNoView.getText().toString() + "&c.unionId=" + unionId
						+ "&c.custId=" + wxCustId + "&c.mobileType=android"));
				HttpResponse res = dc.execute(request);
				String json = EntityUtils.toString(res.getEntity());

				Message msg = new Message();
				msg.what = 7;
				msg.obj = json;
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 微信绑定回调
	 * */
	public class wxCallBackRunnable extends Thread {
		@Override
		public void run() {
			try {
				// Started only after the subscribe check has stored openId, so both ids are set
				// when this runs.
				HttpGet request = new HttpGet("http://www.app-server.example/register_weiXinUnAttation.action?c.unionId=" + unionId + "&c.openId="
						+ openId + "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); // 设置请求超时
				HttpResponse res = client.execute(request);
				EntityUtils.toString(res.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 微信检查是否关注
	 * */
	public class wxCheckRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(Constant.wxIp + "/wxUserIsSubscribe!verifyUserSubscribe.action?unionid=" + unionId
						+ "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); // 设置请求超时
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				// "0" shows the notice dialog and "-1" does nothing; any other reply is taken as
				// the openId and passed to the callback request.
				if (json.equals("0"))
					handler.sendEmptyMessage(8);
				else {
					if (!json.equals("-1")) {
						openId = json;
						new wxCallBackRunnable().start();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 微信登录
	 * */
	public class wxLoginRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.app-server.example/login_login.action?cust.loginId=" + wxloginId + "&cust.password=" + wxPsw
						+ "&c.mobileType=android&c.mobileId=" + devId);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); // 设置请求超时
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());

				// Replies of -2, -1 and 0 all count as failure and show the same connection toast.
				if (json.trim().equals("-2"))
					handler.sendEmptyMessage(3);
				else if (json.trim().equals("-1"))
					handler.sendEmptyMessage(3);
				else if (json.trim().equals("0"))
					handler.sendEmptyMessage(3);
				else {
					// Any other reply must be a JSON object with every key read below; a parse
					// error or a missing key lands in the catch and also shows the failure toast.
					JSONObject array = new JSONObject(json);

					SharedPreferences mySharedPreferences = getSharedPreferences("hsy_parm", android.content.Context.MODE_PRIVATE);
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
					// commit writes synchronously on this worker thread, so the stored login is in
					// place before message 6 moves to the index screen.
					editor.commit();

					handler.sendEmptyMessage(6);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(3);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 微信检查
	 * */
	public class wxRunnable extends Thread {
		@Override
		public void run() {
			try {
				// Checks the card number together with the loginId and custId read from
				// preferences; the raw reply goes to message 2.
				request.setURI(new URI("http://www.app-server.example/register_weixinCheckBind.action?c.cardNo=" + idNo + "&c.loginId="
						+ loginId + "&c.custId=" + custId + "&c.mobileType=android"));
				HttpResponse res = dc.execute(request);
				String json = EntityUtils.toString(res.getEntity());

				Message msg = new Message();
				msg.what = 2;
				msg.obj = json;
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
