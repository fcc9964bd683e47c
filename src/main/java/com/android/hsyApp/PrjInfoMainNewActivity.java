/*
 * Shows one investment project's details, identified by the prjId intent extra, and sets up the
 * invest button. Each onResume starts a background thread that fetches the project as a JSON
 * array. The handler passes that array to setDataText, which fills the views, starts the
 * progress-fill and countdown threads, picks the button's label and action from login state and
 * project status, and then fetches the investor ribbon. The worker threads report to the single
 * handler through numbered messages, and the handler updates the views on the main thread.
 * onDestroy stops the countdown and ribbon loops by resetting the fields they poll.
 */
package com.android.hsyApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.prjIndex.InvCouponsActivity;
import com.android.hsyApp.prjIndex.PrjInvActivity;
import com.android.hsyApp.util.Blur;
import com.android.hsyApp.util.MySinkingView;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.ToTurnAd;
import com.android.hsyApp.web.OpenAccountActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class PrjInfoMainNewActivity extends Activity {

	private WebView webview;
	private Intent intent;
	private MySinkingView mSinkingView;
	private String prjId;
	private ArrayList<View> pageview;
	private ImageView mainImg;
	private String rate, ratePlus, month, prjAmount, sta, custId, userStatus;
	private View view1, view2;
	// Flips between 0 and 1 on each click of the repaying-state button, hiding view2 on one click
	// and showing it on the next.
	int flagS = 0;
	private Button button;
	private ProgressDialog progressDialog;
	// Holds the priTip flag that decides whether the tip screen opens in onCreate.
	public SharedPreferences sharedPreferencesF;
	// Holds custId and status, which are re-read on every fetch so that a login made on another
	// screen is picked up.
	private SharedPreferences sharedPreferences;
	private Animation head_in, head_out, bottom_in, bottom_out;
	private TextView fkDate;
	// Static handle to the live instance, set in onCreate and cleared in onDestroy so that no
	// destroyed activity stays reachable through it.
	public static PrjInfoMainNewActivity prjInfoMainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_prj_info_main_new);
		intent = getIntent();
		prjInfoMainActivity = this;
		mainImg = (ImageView) findViewById(R.id.main_img);
		sharedPreferences = getSharedPreferences("hsy_parm", 0);
		sharedPreferencesF = getSharedPreferences("hsy_ifFirst", 0);
		view1 = findViewById(R.id.first_view);
		view2 = findViewById(R.id.second_view);
		head_in = AnimationUtils.loadAnimation(this, R.anim.animation_head_in_fast);
		head_out = AnimationUtils.loadAnimation(this, R.anim.animation_head_out_fast);
		bottom_in = AnimationUtils.loadAnimation(this, R.anim.animation_bottom_in_fast);
		bottom_out = AnimationUtils.loadAnimation(this, R.anim.animation_bottom_out_fast);
		String ifTip = sharedPreferencesF.getString("priTip", "");
		custId = sharedPreferences.getString("custId", "");
		button = (Button) findViewById(R.id.prjInfo_go);
		getLayoutInflater();
		View linView = findViewById(R.id.prjInfo_ani_lin);
		AdView = (TextView) findViewById(R.id.prjInfo_ani);
		imgView = (ImageView) findViewById(R.id.prjInfo_ani_img);
		turnView = new ToTurnAd(linView, AdView, imgView);
		fkDate = (TextView) findViewById(R.id.fb_date);
		webview = (WebView) findViewById(R.id.prjInfo_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		prjId = intent.getStringExtra("prjId");
		// Stays open until either fetch thread reaches its finally block and dismisses it.
		progressDialog = ProgressDialog.show(this, "请稍等", "正在读取数据...", true);
		webview.loadUrl("http://www.invest-site.example/project_invest_loading.action?project.prjId="
				+ intent.getStringExtra("prjId") + "&c.mobileType=android");
		// The tip screen opens on every visit while priTip is empty; this class never writes
		// priTip.
		if (ifTip == null || ifTip.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("flag", "1");
			intent.putExtra("type", "0");
			intent.setClass(PrjInfoMainNewActivity.this, TipActivity.class);
			startActivity(intent);
		}
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sco);
		// The first pull must come from the bottom; the listener then flips the mode after each
		// pull so that the next pull goes the other way.
		mPullRefreshScrollView.setMode(Mode.PULL_FROM_END);
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A shown header means the user pulled down from the top while view2 was
				// displayed, so the code returns to view1 and re-arms a bottom pull.
				if (mPullRefreshScrollView.isHeaderShown()) {
					mPullRefreshScrollView.setMode(Mode.PULL_FROM_END);
					mPullRefreshScrollView.onRefreshComplete();
					view1.setVisibility(View.VISIBLE);
					view2.setVisibility(View.GONE);
					view1.startAnimation(head_in);
					view2.startAnimation(bottom_out);
				} else {
					mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);
					mPullRefreshScrollView.onRefreshComplete();
					view1.setVisibility(View.GONE);
					view1.startAnimation(head_out);
					view2.startAnimation(bottom_in);
					view2.setVisibility(View.VISIBLE);
				}
			}
		});
		ViewTreeObserver vto2 = view1.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed first so it runs only once; setLayoutParams below causes
				// another layout pass that would otherwise call it again.
				view1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				RelativeLayout.LayoutParams imgvwDimens = (RelativeLayout.LayoutParams) mPullRefreshScrollView
						.getLayoutParams();
				// The scroll area takes the measured height of view1, and view2 is hidden only
				// after this measure so that view1 is laid out with its full size.
				imgvwDimens.height = view1.getHeight();
				mPullRefreshScrollView.setLayoutParams(imgvwDimens);
				view2.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		// Hides the blurred backdrop that loginClick and usualClick show before they leave this
		// screen.
		Blur.goneBackImage(mainImg);
		// A fresh fetch runs on every resume, so the status and button reflect any login or
		// investment made on another screen.
		new DataRunnable().start();
		super.onResume();
	}

	private PullToRefreshScrollView mPullRefreshScrollView;

	public class DataRunnable extends Thread {
		public void run() {
			custId = sharedPreferences.getString("custId", "");
			String url = "http://www.invest-site.example/project_showMobilePrjInfo.action?"
					+ "c.prjId=" + intent.getStringExtra("prjId");
			// A customer id is appended only when one is stored, so a guest gets the project data
			// without user-specific fields.
			if (custId != null && !custId.equals(""))
				url += "&c.custId=" + custId;
			HttpGet request = new HttpGet(url);
			try {
				HttpClient client = new DefaultHttpClient();
				// Waits at most 10 seconds for a connection; a timeout or any other failure lands
				// in catch and sends message 1.
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse httpResponse = client.execute(request);
				String string = EntityUtils.toString(httpResponse.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = string;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// An empty message carries a null obj, so the handler shows its generic
				// connection-failure toast.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, so the dialog never stays open after a failed
				// fetch.
				progressDialog.dismiss();
			}
		}
	}

	public class AdDataRunnable extends Thread {
		public void run() {
			// Returns a JSON array of '@'-separated investor records, which handler case 6 turns
			// into ribbon text.
			HttpGet request = new HttpGet(
					"http://www.invest-site.example/project_specialInvest.action?c.prjId="
							+ intent.getStringExtra("prjId"));
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse httpResponse = client.execute(request);
				String string = EntityUtils.toString(httpResponse.getEntity());
				Message msg = new Message();
				msg.what = 6;
				msg.obj = string;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	private void loginClick() {
		Intent intent = new Intent();
		intent.putExtra("loginFlag", 1);
		intent.setClass(this, LoginNewActivity.class);
		startActivity(intent);
		// Shows a blurred snapshot behind the next screen; onResume hides it again on return.
		Blur.makeClassAction(PrjInfoMainNewActivity.this, mainImg);
		mainImg.setVisibility(View.VISIBLE);
	}

	private void accountClick() {
		Intent intent = new Intent();
		intent.setClass(this, OpenAccountActivity.class);
		startActivity(intent);
	}

	private void usualClick() {
		Intent intent = new Intent();
		intent.putExtra("prjId", prjId);
		intent.putExtra("sta", sta);
		intent.putExtra("rate", rate);
		intent.putExtra("month", month);
		// isNew comes from the isNew intent extra read in setDataText; only the PrjInvActivity
		// path also receives the bonus rate.
		if (isNew) {
			intent.setClass(this, InvCouponsActivity.class);
		} else {
			intent.putExtra("ratePlus", ratePlus);
			intent.setClass(this, PrjInvActivity.class);
		}
		startActivity(intent);
		Blur.makeClassAction(PrjInfoMainNewActivity.this, mainImg);
		mainImg.setVisibility(View.VISIBLE);
	}

	public class progressRunnable extends Thread {
		public void run() {
			// With zero progress, one update is sent so the sinking view still draws an empty bar.
			if (numAll == 0)
				handler.sendEmptyMessage(4);
			// Raises num by 0.01 every 20 ms. For a value of 45 at index 4, numAll is 0.45, giving
			// about 45 steps and roughly 0.9 s of animation.
			while (num < numAll) {
				try {
					num += 0.01f;
					Thread.sleep(20);
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}
	}

	public class TimeRunnable extends Thread {
		public void run() {
			// Marks the single tmRunnable as started, so setDataText does not call start on it a
			// second time; Java rejects a second start of the same Thread.
			runFlag = true;
			// Counts whole seconds. For a countDown of 3 it sends 2, 2 and then 3 about a second
			// apart, and the loop ends. onDestroy also ends the loop by setting countDown to 0.
			while (countDown > 0) {
				try {
					countDown--;
					if (countDown == 0)
						handler.sendEmptyMessage(3);
					else
						handler.sendEmptyMessage(2);
					Thread.sleep(1000);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}
	}

	public class AdRunnable extends Thread {
		public void run() {
			// Rotates the ribbon every 5 seconds until onDestroy clears AdFlag.
			while (AdFlag) {
				try {
					handler.sendEmptyMessage(5);
					Thread.sleep(5000);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		prjInfoMainActivity = null;
		// Setting these to zero and false makes the countdown and ribbon threads leave their
		// loops.
		countDown = 0;
		AdFlag = false;
		if (mSinkingView != null)
			mSinkingView.clear();
		super.onDestroy();
	}

	// num is the animated fill fraction and numAll is its target, both between 0 and 1 when the
	// server percentage lies in 0 to 100.
	private float num = 0, numAll = 0;
	private boolean runFlag = false;
	private TimeRunnable tmRunnable = new TimeRunnable();
	// Seconds left until release. The value -1 means the server sent no release time.
	private long countDown;
	private boolean isNew = false;
	private boolean AdFlag = false;
	// AdData and imgData are parallel lists: the entry at each index pairs the ribbon text with
	// its icon.
	private List<String> AdData = new ArrayList();
	private List<Integer> imgData = new ArrayList();
	// Icons for the first three ribbon records, taken by record index.
	private Object[] AdText = { R.drawable.sign0, R.drawable.sign1, R.drawable.sign2 };
	private TextView AdView;
	private ImageView imgView;
	private ToTurnAd turnView;
	private int AdNum = 0;
	// Message codes: 0 project data, 1 error toast, 2 countdown tick, 3 countdown done, 4 fill
	// step, 5 ribbon rotation, 6 ribbon data, 7 scroll to top.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					setDataText(msg.obj.toString());
					break;
				case 1:
					if (msg.obj != null && !msg.obj.toString().equals(""))
						Toast.makeText(PrjInfoMainNewActivity.this, msg.obj.toString(), 1000).show();
					else
						Toast.makeText(PrjInfoMainNewActivity.this, "服务器连接失败", 1000).show();
					break;
				case 2:
					fkDate.setText(PublicClass.showTime(countDown));
					break;
				case 3:
					fkDate.setText("投资中....");
					// When the countdown ends, the button unlocks for investing only for a
					// logged-in user whose status is "1"; anyone else keeps the current button.
					if (custId == null || custId.equals("") || userStatus == null || !userStatus.equals("1"))
						break;
					button.setBackgroundResource(R.drawable.btnBlue);
					button.setText("投资");
					button.setEnabled(true);
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							usualClick();
						}
					});
					break;
				case 4:
					mSinkingView.setPercent(num);
					// Picks a text colour that contrasts with the fill behind it: white from 60
					// percent, blue up to 30 percent, black in between.
					if (num >= 0.6f)
						mSinkingView.setTextColor(Color.WHITE);
					else if (num <= 0.3f)
						mSinkingView.setTextColor(0xff2676e6);
					else
						mSinkingView.setTextColor(Color.BLACK);
					break;
				case 5:
					// Wraps to the first entry, so with three entries the ribbon shows 0, 1, 2, 0
					// and so on.
					if (AdNum >= AdData.size())
						AdNum = 0;
					turnView.todoTurn(AdData.get(AdNum), imgData.get(AdNum));
					AdNum++;
					break;
				case 6:
					try {
						JSONArray jsonArray = new JSONArray(msg.obj.toString());
						int len = jsonArray.length();
						String result = "";
						for (int i = 0; i < len; i++) {
							result = jsonArray.get(i).toString();
							// A real record has more than one character. For example
							// "a@u123@b@500@c@5" gives val[1]=u123, val[3]=500 and val[5]=5.
							if (result.length() > 1) {
								// '@'-separated record: [1] investor, [3] amount, [5] reward
								String[] val = result.split("@");
								AdData.add(PublicClass.hidUserNum(val[1]) + "投资" + val[3] + "元,奖励" + val[5] + "元");
							} else {
								// A placeholder as the first record means there are no investors;
								// setting AdFlag here keeps the rotation thread from starting
								// below.
								if (i == 0)
									AdFlag = true;
								AdData.add("虚位以待");
							}
							// Pairs the i-th record with the i-th sign drawable.
							imgData.add(Integer.parseInt(AdText[i].toString()));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// AdFlag stays true once set, so later resumes append records but never start
					// a second rotation thread.
					if (!AdFlag) {
						AdFlag = true;
						new AdRunnable().start();
					}
					break;
				case 7:
					mPullRefreshScrollView.setScrollY(0);
					break;
			}
		}
	};

	// Reads the project JSON array by fixed positions and fills the labels from it. It also stores
	// rate, month, sta and ratePlus for usualClick and sets the button for the current user and
	// project state. A JSONException stops it partway and leaves later views unchanged.
	private void setDataText(String string) {
		try {
			JSONArray jsonArray = new JSONArray(string);
			TextView textView = (TextView) findViewById(R.id.texttext);
			TextView textView2 = (TextView) findViewById(R.id.prj_rate);
			TextView textViewPlus = (TextView) findViewById(R.id.prj_plus);
			TextView textView3 = (TextView) findViewById(R.id.prj_rate_plus);
			TextView textView4 = (TextView) findViewById(R.id.prj_months);
			TextView textView5 = (TextView) findViewById(R.id.prjInfo_amount);
			TextView textView6 = (TextView) findViewById(R.id.kt_amount);
			TextView hkfsText = (TextView) findViewById(R.id.hkfs_text);
			TextView dbjgText = (TextView) findViewById(R.id.dbjg_text);
			TextView guarType = (TextView) findViewById(R.id.guar_type);
			TextView personNo = (TextView) findViewById(R.id.person_no);
			TextView monthText = (TextView) findViewById(R.id.month_text);
			mSinkingView = (MySinkingView) findViewById(R.id.prjInfo_progressBar);
			personNo.setText("已有" + jsonArray.get(0).toString() + "人投资");
			// Index 5 is the title, shown with colons replaced by spaces and the project id in
			// brackets.
			textView.setText(jsonArray.get(5).toString().replace(":", " ") + "(" + intent.getStringExtra("prjId")
					+ ")");
			String rateRes = jsonArray.get(9).toString();
			ratePlus = jsonArray.get(16).toString();
			// The bonus-rate views appear only for a non-zero, non-empty bonus.
			if (!ratePlus.equals("0") && !ratePlus.equals("")) {
				textView3.setText(ratePlus);
				textView3.setVisibility(View.VISIBLE);
				textViewPlus.setVisibility(View.VISIBLE);
			}
			textView2.setText(rateRes);
			// Total rate passed to the invest screen. For example, "9.5" plus "1" gives "10.5",
			// and an empty bonus adds 0.
			rate = Double.parseDouble(jsonArray.get(9).toString())
					+ (ratePlus.equals("") ? 0 : Double.parseDouble(ratePlus)) + "";
			month = jsonArray.get(8).toString();
			textView4.setText(jsonArray.get(8).toString());
			textView5.setText(PublicClass.changeNum(jsonArray.get(11).toString()));
			prjAmount = jsonArray.get(1).toString();
			textView6.setText(PublicClass.changeNum(prjAmount));
			String coupons = jsonArray.get(12).toString();
			if (intent.getStringExtra("isNew") != null && intent.getStringExtra("isNew").equals("1"))
				isNew = true;
			String couponsRes = "";
			// Guarantee code 1, 2 or 3 selects its label; any other code leaves the label empty.
			if (coupons.equals("1"))
				couponsRes = "抵押";
			else if (coupons.equals("2"))
				couponsRes = "信用";
			else if (coupons.equals("3"))
				couponsRes = "质押";
			guarType.setText(couponsRes);
			sta = jsonArray.get(14).toString();
			String staRes = "";
			if (sta.equals("1"))
				staRes = "等额本息";
			else if (sta.equals("2"))
				staRes = "按月还息到期还本";
			else if (sta.equals("3")) {
				monthText.setText("天");
				staRes = "按日计息利随本清";
			} else if (sta.equals("4"))
				staRes = "等本等息";
			else if (sta.equals("5"))
				staRes = "按月付息";
			hkfsText.setText(staRes);
			dbjgText.setText(jsonArray.get(7).toString());
			int prjStatus = Integer.parseInt(jsonArray.get(6).toString());
			int decimalTest = Integer.parseInt(jsonArray.get(4).toString());
			// From status 5 up, the first ribbon entry shows the time from index 13 with sign4, or
			// a zero time with sign3. Lower statuses get an empty entry.
			if (prjStatus >= 5)
				if (jsonArray.get(13).toString() != null && !jsonArray.get(13).toString().equals("")) {
					AdData.clear();
					imgData.clear();
					AdData.add(PublicClass.showTime((long) (Double.parseDouble(jsonArray.get(13).toString()) / 1)));
					imgData.add(R.drawable.sign4);
					AdView.setText(PublicClass.showTime((long) (Double.parseDouble(jsonArray.get(13).toString()) / 1)));
					imgView.setBackgroundResource(R.drawable.sign4);
				} else {
					AdData.clear();
					imgData.clear();
					AdData.add("0天0时0分0秒");
					imgData.add(R.drawable.sign3);
					imgView.setBackgroundResource(R.drawable.sign3);
				}
			else {
				AdData.clear();
				imgData.clear();
				AdData.add("");
				imgData.add(R.drawable.sign3);
				imgView.setBackgroundResource(R.drawable.sign3);
			}
			// The funded percentage becomes the target fraction for the fill animation, for
			// example 80 becomes 0.8.
			numAll = Float.parseFloat(jsonArray.get(4).toString()) / 100;
			new progressRunnable().start();
			// An empty release time maps to -1, which selects the publish-date text below instead
			// of the timer.
			if (jsonArray.get(3).toString() != null
					&& !jsonArray.get(3).toString().equals("")) {
				countDown = (long) (Double.parseDouble(jsonArray.get(3)
						.toString()) / 1);
			} else
				countDown = -1;
			custId = sharedPreferences.getString("custId", "");
			userStatus = sharedPreferences.getString("status", "");
			if (countDown < 0) {
				fkDate.setText("发布时间:" + jsonArray.get(10).toString());
			} else {
				// A countDown of 0 still starts the thread, but its loop exits at once without
				// sending any message.
				if (!runFlag)
					tmRunnable.start();
			}
			// The button logic checks login first, then account status, then the funded
			// percentage, and finally the project status.
			if (custId != null && !custId.equals("")) {
				if (userStatus != null && userStatus.equals("1")) {
					// decimalTest is the funded percentage from index 4; below 100 the project can
					// still take investments once it is released.
					if (decimalTest < 100) {
						if (countDown > 0) {
							button.setEnabled(false);
							button.setBackgroundResource(R.drawable.textGrey);
							button.setText("待发布");
						} else {
							button.setBackgroundResource(R.drawable.btnBlue);
							button.setText("投资");
							button.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									usualClick();
								}
							});
						}
					} else if (prjStatus == 5) {
						button.setEnabled(false);
						button.setBackgroundResource(R.drawable.textGrey);
						button.setText("已满标");
					} else if (prjStatus == 6) {
						fkDate.setText("放款时间:" + jsonArray.get(15).toString());
						button.setBackgroundResource(R.drawable.textGrey);
						button.setText("还款中");
						// The repaying button stays clickable only to toggle the repayment panel
						// in view2.
						button.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (flagS == 0) {
									flagS = 1;
									view2.setVisibility(View.GONE);
								} else {
									flagS = 0;
									view2.setVisibility(View.VISIBLE);
								}
							}
						});
					} else if (prjStatus == 8) {
						fkDate.setText("放款时间:" + jsonArray.get(15).toString());
						button.setBackgroundResource(R.drawable.textGrey);
						button.setEnabled(false);
						button.setText("已还清");
					}
				} else {
					button.setText("您尚未开通资金账户");
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							accountClick();
						}
					});
				}
			} else {
				button.setText("您尚未登录");
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loginClick();
					}
				});
			}
			// Started last, after the status entry is placed in AdData, so the fetched records are
			// appended after it.
			new AdDataRunnable().start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
