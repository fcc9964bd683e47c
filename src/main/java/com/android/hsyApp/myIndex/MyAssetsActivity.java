/*
 * Shows the signed-in user's asset summary, profile, level and unread-message state, and links to
 * the account sub-screens. Each data source is fetched by its own background thread, which posts
 * the raw response to one Handler keyed by message code; the Handler runs on the UI thread and
 * updates the views. Credentials and customer id come from the "hsy_parm" preferences read in
 * onCreate, while the login thread rewrites those preferences on every resume. The refresh,
 * message, login and level fetches start in onResume, and the popup fetch runs once from onCreate.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.hsyApp.AutoInvestActivity;
import com.android.hsyApp.Integral.IntegralIndexActivity;
import com.android.hsyApp.R;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.myIndex.borrowing.MyBorrowingActivity;
import com.android.hsyApp.myIndex.info.MyInfoActivity;
import com.android.hsyApp.myIndex.info.MyRelativeActivity;
import com.android.hsyApp.myIndex.investment.MyInvestmentActivity;
import com.android.hsyApp.util.Blur;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.SysApplication;
import com.android.hsyApp.web.OpenSybActivity;
import com.android.hsyApp.web.WebUsualActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资产
 */
public class MyAssetsActivity extends Activity {
	public IndexActivity activity;
	private TextView myName, myPhone, msgBtn;
	private TextView balance;//总资产
	private TextView myAssetsT;//可用金额
	private ProgressDialog progressDialog;
	private PullToRefreshScrollView mPullRefreshScrollView;

	private SharedPreferences sharedPreferences;
	private ImageView headImage, mainImg;

	private String headImgUrl, custId, loginId, psw;
	public SharedPreferences sharedPreferencesF;
	private long mExitTime;
	/**
	 * Message codes: 0 account totals, 1 network failure, 2 profile ready, 3 and 4 message dot on
	 * or off, 5 auto-invest status, 6 popup data, 7 user level. Every code first dismisses the
	 * progress dialog, so whichever response arrives first closes it, and later dismiss calls land
	 * on an already closed dialog.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();// 关闭ProgressDialog
			switch (msg.what) {
			case 0:
				JSONObject obj;
				try {
					Double totle = 0.00;
					obj = new JSONObject(msg.obj.toString());
					// The total is the sum of five server fields; for BPri 100, BInt 5, balance
					// 20, frozen 0 and slbTotalAsset 75 it is 200.0, passed to changeNum as the
					// string "200.0". Only JSONException is caught here, so each field must be a
					// numeric string.
					totle = Double.parseDouble(obj.get("BPri").toString()) + Double.parseDouble(obj.get("BInt").toString())
							+ Double.parseDouble(obj.get("balance").toString())
							+ Double.parseDouble(obj.get("frozen").toString())
							+ Double.parseDouble(obj.get("slbTotalAsset").toString());
					balance.setText("￥" + PublicClass.changeNum(totle + ""));
					myAssetsT.setText("￥" + PublicClass.changeNum(obj.get("balance").toString()));
					Double bal = Double.parseDouble(obj.get("balance").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The pull-to-refresh spinner is ended here on success and in case 1 on failure,
				// so both outcomes of MyRunnable leave the list usable.
				mPullRefreshScrollView.onRefreshComplete();
				break;
			case 1:
				Toast.makeText(MyAssetsActivity.this, "服务器连接超时", 1000).show();
				mPullRefreshScrollView.onRefreshComplete();
				break;
			case 2:
				// The name and phone were written to preferences by MyLoginRunnable just before it
				// sent code 2, so they are read here rather than kept in fields.
				myName.setText(sharedPreferences.getString("name", ""));
				myPhone.setText(sharedPreferences.getString("phone", ""));
				// A null head image URL or the value "0" falls back to the bundled default avatar.
				if (headImgUrl != null && !headImgUrl.equals("0")) {
					PublicClass.loadPic(MyAssetsActivity.this, headImgUrl, headImage, R.drawable.user_head);
				} else {
					headImage.setImageBitmap(PublicClass.createBitmap(MyAssetsActivity.this, R.drawable.user_head));
				}
				break;
			case 3:
				// 有未读消息
				msgBtn.setBackgroundResource(R.drawable.message_dot);
				break;
			case 4:
				// 无需读消息
				msgBtn.setBackgroundResource(R.drawable.message);
				break;
			case 5:
				// A response of "1" means auto-invest is already open and goes straight to its
				// screen; any other response is passed on as the web address that OpenSybActivity
				// loads to open it. The flag is saved first in both branches.
				if (msg.obj.toString().equals("1")) {
					// 已开通随意投
					editor.putString("sybType", "1");
					editor.commit();
					try {
						Intent intent = new Intent();
						intent.setClass(MyAssetsActivity.this, AutoInvestActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					editor.putString("sybType", "0");
					editor.commit();
					Intent intent = new Intent();
					intent.putExtra("webUrl", msg.obj.toString());
					intent.putExtra("sybFlag", "auto");
					intent.setClass(MyAssetsActivity.this, OpenSybActivity.class);
					startActivity(intent);
				}
				break;
			case 6:
				// "-1" means there is nothing to show; any other body is handed as-is to
				// RedBagActivity.
				if (!msg.obj.toString().equals("-1")) {
					Intent intent = new Intent();
					intent.putExtra("data", msg.obj.toString());
					intent.setClass(MyAssetsActivity.this, RedBagActivity.class);
					startActivity(intent);
				}
				break;
			case 7:
				JSONObject ob;
				try {
					ob = new JSONObject(msg.obj.toString());
					// The level arrives like "LV3" and only the number, "3", is shown.
					userLv.setText(ob.get("level").toString().replace("LV", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	private TextView userLv;
	public SharedPreferences.Editor editor;// SharedPreferences的编辑器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_assets_new);
		// 获取控件对象
		myName = (TextView) findViewById(R.id.my_name);
		myPhone = (TextView) findViewById(R.id.my_phone);
		msgBtn = (TextView) findViewById(R.id.msg_btn);
		mainImg = (ImageView) findViewById(R.id.main_img);
		// getParent() is cast to IndexActivity, so this screen is expected to run hosted inside
		// that parent; the progress dialog below is also attached to the parent's window.
		activity = (IndexActivity) this.getParent();
		sharedPreferences = getSharedPreferences("hsy_parm",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		sharedPreferencesF = getSharedPreferences("hsy_ifFirst",
				Context.MODE_PRIVATE);
		// These three values are read only once here; later login responses update the preferences
		// but not these fields, so the URLs built from them keep the values from creation.
		custId = sharedPreferences.getString("custId", "");
		loginId = sharedPreferences.getString("userName", "");
		psw = sharedPreferences.getString("psw", "");

		// 访问网络配置
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedClosableObjects()
				.penaltyLog().build());
		headImage = (ImageView) findViewById(R.id.head_image);
		// The dialog is shown before any fetch starts and stays up until the first Handler message
		// of any code arrives.
		progressDialog = ProgressDialog.show(this.getParent(), "请稍等",
				"正在获取数据...", true);// 实例化

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_assets_scroll);
		mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);
		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull gesture only re-fetches the account totals; profile, messages and
						// level refresh on the next resume.
						new MyRunnable().start();
					}
				});
		balance = (TextView) findViewById(R.id.my_assets_balance);
		myAssetsT = (TextView) findViewById(R.id.my_assets_total);
		userLv = (TextView) findViewById(R.id.user_lv);
		bindClick();// 绑定点击事件
		// The popup fetch is started only here, so it runs once per creation rather than on every
		// return to this screen.
		new redBagRunnable().start();
	}

	@Override
	protected void onResume() {
		// Threads started here run concurrently and post in whatever order their responses arrive;
		// the Handler treats each code independently, so no ordering between them is needed.
		Blur.goneBackImage(mainImg);
		new MyLoginRunnable().start();
		new MyRunnable().start();
		new MyMsgRunnable().start();
		new lvDataRunnable().start();
		super.onResume();
	}

	/**
	 * 绑定控件点击事件
	 */
	private void bindClick() {
		// 个人消息按钮
		findViewById(R.id.my_message).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("msgFlag", "myMsg");
				intent.setClass(MyAssetsActivity.this, MessageActivity.class);
				startActivity(intent);
			}
		});
		// 我要提现
		findViewById(R.id.withdrawals).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("webTitle", "提现");
				// The withdrawal page receives the customer id, login id and password as query
				// parameters so the web view can identify the user.
				intent.putExtra(
						"webUrl",
						"http://www.lendsite.example/fnc_showTakeMoney.action?c.custId="
								+ custId + "&cust.loginId=" + loginId+ "&cust.password=" +psw 
								+"&c.mobileType=android");
				intent.setClass(MyAssetsActivity.this, WebUsualActivity.class);
				startActivity(intent);
			}
		});
		// 我要充值
		findViewById(R.id.recharge).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MyAssetsActivity.this, RechargeActivity.class);
				startActivity(intent);
			}
		});

		// 个人信息入口点击事件
		findViewById(R.id.go_my_info).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyAssetsActivity.this,
								MyInfoActivity.class);
						startActivity(intent);
					}
				});

		// 我的银行卡点击事件
		findViewById(R.id.assets_bank).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyAssetsActivity.this,
								MyBankCardActivity.class);
						startActivity(intent);
					}
				});
		// 我的投资点击事件
		findViewById(R.id.assets_investment).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyAssetsActivity.this,
								MyInvestmentActivity.class);
						startActivity(intent);
					}
				});
		// 随意投点击事件
		findViewById(R.id.assets_syb).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyAssetsActivity.this,
								MySybActivity.class);
						startActivity(intent);
					}
				});
		// 随心理点击事件
		findViewById(R.id.assets_slb).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyAssetsActivity.this,
								MySlbActivity.class);
						startActivity(intent);
					}
				});
		// 我的借款点击事件
		findViewById(R.id.assets_borrow).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyAssetsActivity.this,
								MyBorrowingActivity.class);
						startActivity(intent);
					}
				});

		// 我的卡券点击事件
		findViewById(R.id.assets_card).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyAssetsActivity.this,
								MyCouponsActivity.class);
						startActivity(intent);
					}
				});

		// 我的交易点击事件
		findViewById(R.id.my_assets_goMyDeal).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyAssetsActivity.this,
								DealInfoActivity.class);
						startActivity(intent);
					}
				});

		// lv点击事件
		findViewById(R.id.lv_lin).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyAssetsActivity.this,
								IntegralIndexActivity.class);
						startActivity(intent);
					}
				});

		// 我的亲友点击事件
		findViewById(R.id.my_qy).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyAssetsActivity.this,
								MyRelativeActivity.class);
						startActivity(intent);
					}
				});

		// 自动投标入口，先查询开通状态
		findViewById(R.id.auto_inv).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opening the auto-invest entry is deferred until typeRunnable's answer
						// reaches Handler code 5.
						new typeRunnable().start();
					}
				});
	}

	/**
	 * Logs in again with the stored credentials and the push registration id, then rewrites the
	 * cached profile fields in preferences and records the head image URL for code 2. Any failure,
	 * including a missing JSON key, sends code 3 instead of code 2, which sets the message icon to
	 * its unread state.
	 */
	public class MyLoginRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.lendsite.example/login_login.action?cust.loginId="
								+ loginId + "&cust.password=" + psw + "&c.mobileId="
								+ JPushInterface.getRegistrationID(MyAssetsActivity.this)+"&c.mobileType=android");

				HttpClient client = new DefaultHttpClient();
				// Each request builds its own client with only a 10 second connection timeout; the
				// same pattern repeats in every fetch thread below.
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				JSONObject array = new JSONObject(json);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				headImgUrl = array.getString("headImgUrl");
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
				// commit() writes synchronously on this background thread, so the values are
				// stored before code 2 asks the UI to read them.
				editor.commit();
				hander.sendEmptyMessage(2);
			} catch (Exception e) {
				hander.sendEmptyMessage(3);
				e.printStackTrace();
			}
		}
	}

	// 查看未读消息
	public class MyMsgRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.lendsite.example/register_checkNotice.action?c.custId="
								+ custId +"&c.mobileType=android");

				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				// A null, empty or "0" body means nothing unread; any other body, whatever its
				// content, turns the unread dot on.
				if (json == null || json.equals("0") || json.equals("")) {
					// 无需读消息
					hander.sendEmptyMessage(4);
				} else {
					// 有未读消息
					hander.sendEmptyMessage(3);
				}

			} catch (Exception e) {

				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	// 从服务器获取数据
	public class MyRunnable extends Thread {
		@Override
		public void run() {

			try {
				HttpGet request = new HttpGet(
						"http://www.lendsite.example/fnc_showFncAccount.action?cust.id="
								+ custId + "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				hander.sendMessage(msg);
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the user's integral data, from which code 7 shows the level; failures also post code
	 * 1 and its timeout toast.
	 */
	public class lvDataRunnable extends Thread {
		@Override
		public void run() {
			HttpGet request = new HttpGet(
					"http://www.lendsite.example/integral_integralIndex.action?c.custId="
							+ custId);
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String moreData = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 7;
				msg.obj = moreData;
				hander.sendMessage(msg);
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the notice list that decides whether the popup screen opens through code 6.
	 */
	private class redBagRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.lendsite.example/fnc_reqNoticList.action?c.custId="
								+ custId +"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 6;
				msg.obj = json;
				// The result is posted with a 200 ms delay rather than immediately.
				hander.sendMessageDelayed(msg, 200);
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 随意投获取类型
	 */
	private class typeRunnable extends Thread {
		/**
		 * Queries whether auto-invest is open; the body is either "1" or the address of the page
		 * that opens it, as interpreted by code 5.
		 */
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.lendsite.example/project_openAutoInvestPlan.action?c.custId="
								+ custId +"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 5;
				msg.obj = json;
				hander.sendMessage(msg);
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back is consumed here and never reaches the parent: the first press, or any press more than
	 * 2000 ms after the last prompt, only shows a toast and records the time, and a second press
	 * within 2000 ms exits the whole application. Since mExitTime starts at 0, the very first
	 * press always shows the toast.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				SysApplication.getInstance().exit();
			}
			return true;
		}
		// Keys other than Back keep the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
