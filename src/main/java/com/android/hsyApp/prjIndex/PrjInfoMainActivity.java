/*
 * Shows one investment project's details on a two-page ViewPager: a native detail page and a web
 * page for the same project id. Each onResume starts DataRunnable, which fetches the project's
 * JSON array off the main thread and posts it to the handler. setDataText then fills the views,
 * sets up sharing once, and starts the progress animation, the release countdown and a second
 * fetch for the rotating investor ticker. Background threads never touch views; they post numbered
 * messages that the handler applies on the main thread. The main button's label and click target
 * depend on login, account status, percent funded, countdown and project status.
 */
package com.android.hsyApp.prjIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OneKeyShareCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.hsyApp.R;
import com.android.hsyApp.TipActivity;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.util.Blur;
import com.android.hsyApp.util.MySinkingView;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.ToTurnAd;
import com.android.hsyApp.web.OpenAccountActivity;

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

public class PrjInfoMainActivity extends Activity {

	/**
	 * num is the fraction the sinking view currently shows and numAll the target (percent funded
	 * divided by 100); progressRunnable raises num toward numAll in 0.01 steps.
	 */
	private float num = 0, numAll = 0;
	private MySinkingView mSinkingView;
	/**
	 * Countdown value from array index 3, decremented once a second by TimeRunnable; -1 means the
	 * server sent none.
	 */
	private long countDown;
	/**
	 * Set when TimeRunnable starts, so a reload in a later onResume does not start the same thread
	 * object a second time.
	 */
	private boolean runFlag = false;
	private String prjId, rateRes, prjAmount, balance, month, custId, ratePlus,
			rate, sta, userStatus;
	private TimeRunnable tmRunnable = new TimeRunnable();
	private ImageView mainImg, countImg, imgView;
	private SharedPreferences sharedPreferences;
	private Button button;
	private Intent intent;
	private TextView fkDate;
	/**
	 * isNew is set when the "isNew" extra is "1" and sends investing to the coupon screen; AdFlag
	 * keeps AdRunnable looping and also marks that rotation was started.
	 */
	private boolean isNew = false, AdFlag = false;
	private TextView AdView;
	/**
	 * AdData and imgData are parallel lists: entry i of each is the text and icon shown together
	 * by the ticker, so they are cleared and appended together.
	 */
	private List<String> AdData = new ArrayList<String>();
	private List<Integer> imgData = new ArrayList<Integer>();
	/**
	 * Icons for ticker entries from the special-invest response, picked by the entry's position in
	 * that response.
	 */
	private Object[] AdText = { R.drawable.sign0, R.drawable.sign1,
			R.drawable.sign2 };
	/**
	 * Index of the next ticker entry to show; handler case 5 wraps it to 0.
	 */
	private int AdNum = 0;
	private OnekeyShare oks;
	private ToTurnAd turnView;

	private String util = "个月";
	/**
	 * Static reference to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static PrjInfoMainActivity prjInfoMainActivity;
	private View sharePrj;
	private ViewPager viewPager;
	private View view1, view2;
	private ArrayList<View> pageview;
	private ImageView[] tips;
	/**
	 * createFlag becomes 1 once the share dialog is configured, so reloads skip that setup;
	 * currentPage is the index of the highlighted page dot.
	 */
	private int createFlag = 0, currentPage = 0;
	private WebView webview;
	private ProgressDialog progressDialog;
	public SharedPreferences sharedPreferencesF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_prj_info_main);
		intent = getIntent();
		prjInfoMainActivity = this;
		mainImg = (ImageView) findViewById(R.id.main_img);
		sharedPreferences = getSharedPreferences("hsy_parm",
				Activity.MODE_PRIVATE);
		sharedPreferencesF = getSharedPreferences("hsy_ifFirst",
				Activity.MODE_PRIVATE);
		// An empty priTip value makes onCreate open TipActivity below.
		String ifTip = sharedPreferencesF.getString("priTip", "");

		// An empty custId means not logged in; it is read again before each fetch and in
		// setDataText, since login can happen while this screen is covered.
		custId = sharedPreferences.getString("custId", "");
		button = (Button) findViewById(R.id.prjInfo_go);
		countImg = (ImageView) findViewById(R.id.count_img);
		viewPager = (ViewPager) findViewById(R.id.prjViewPager);
		// 创建ViewPager的两个视图
		LayoutInflater inflater = getLayoutInflater();
		// view1 is the native page that setDataText fills; view2 holds the WebView.
		view1 = inflater.inflate(R.layout.activity_prj_info, null);
		view2 = inflater.inflate(R.layout.webview_prjinfo, null);
		View linView = view1.findViewById(R.id.prjInfo_ani_lin);
		AdView = (TextView) view1.findViewById(R.id.prjInfo_ani);
		imgView = (ImageView) view1.findViewById(R.id.prjInfo_ani_img);
		// ToTurnAd shows one ticker text and icon at a time; handler case 5 feeds it.
		turnView = new ToTurnAd(linView, AdView, imgView);
		sharePrj = findViewById(R.id.share_prj);
		fkDate = (TextView) view1.findViewById(R.id.fb_date);
		webview = (WebView) view2.findViewById(R.id.prjInfo_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		prjId = intent.getStringExtra("prjId");
		// The dialog is dismissed in the finally block of the fetch threads, on success or
		// failure.
		progressDialog = ProgressDialog.show(this, "请稍等", "正在读取数据...", true);
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();
		// The web page loads once here, while the native data is refetched on every onResume.
		webview.loadUrl("http://www.p2p-app.example/project_invest_loading.action?project.prjId="
				+ intent.getStringExtra("prjId") + "&c.mobileType=android");
		pageview = new ArrayList<View>();
		pageview.add(view1);
		pageview.add(view2);
		// 存放引导点图片
		tips = new ImageView[2];
		tips[0] = (ImageView) findViewById(R.id.img_first);
		tips[1] = (ImageView) findViewById(R.id.img_second);
		// quan1 marks the current page and quan2 the other; page 0 starts highlighted.
		tips[0].setBackgroundResource(R.drawable.quan1);
		tips[1].setBackgroundResource(R.drawable.quan2);
		// 设置Adapter
		PagerAdapter mPagerAdapter = PublicClass.getAdapter(pageview);
		viewPager.setAdapter(mPagerAdapter);
		// 绑定回调
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The old dot is reset before currentPage changes, so only one dot stays
				// highlighted while scrolling.
				tips[currentPage].setBackgroundResource(R.drawable.quan2);
				currentPage = position;
				tips[position].setBackgroundResource(R.drawable.quan1);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		if (ifTip == null || ifTip.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("flag", "1");
			intent.putExtra("type", "0");
			intent.setClass(this, TipActivity.class);
			startActivity(intent);
		}
		// The calculator receives the values setDataText stored in fields; before data arrives
		// they are null.
		countImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("sta", sta);
				intent.putExtra("rate", rate);
				intent.putExtra("month", month);
				intent.putExtra("type", "1");
				intent.putExtra("prjId", prjId);
				intent.setClass(PrjInfoMainActivity.this,
						CountPageActivity.class);
				startActivity(intent);
			}
		});
		// oks is filled in by setDataText the first time data arrives.
		sharePrj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				oks.show(PrjInfoMainActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		// Hides the backdrop that loginClick and usualClick show when leaving, then refetches so
		// returning from login, account opening or investing shows fresh state.
		Blur.goneBackImage(mainImg);
		new DataRunnable().start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		prjInfoMainActivity = null;
		// Zeroing countDown ends TimeRunnable's loop and clearing AdFlag ends AdRunnable's loop;
		// progressRunnable stops by itself once num reaches numAll.
		countDown = 0;
		AdFlag = false;
		if (mSinkingView != null) {
			mSinkingView.clear();
		}
		super.onDestroy();
	}

	private void loginClick() {
		Intent intent = new Intent();
		intent.putExtra("loginFlag", 1);
		intent.setClass(PrjInfoMainActivity.this, LoginNewActivity.class);
		startActivity(intent);
		// mainImg is shown after Blur.makeClassAction sets it up, while the next screen is on top;
		// onResume hides it again.
		Blur.makeClassAction(PrjInfoMainActivity.this, mainImg);
		mainImg.setVisibility(View.VISIBLE);
	}

	private void accountClick() {
		Intent intent = new Intent();
		intent.setClass(PrjInfoMainActivity.this, OpenAccountActivity.class);
		startActivity(intent);
	}

	private void usualClick() {
		Intent intent = new Intent();
		intent.putExtra("prjId", prjId);
		intent.putExtra("sta", sta);
		intent.putExtra("rate", rate);
		intent.putExtra("month", month);
		// New-user projects go to InvCouponsActivity without the bonus rate; others go to
		// PrjInvActivity with ratePlus added.
		if (isNew == true) {
			intent.setClass(PrjInfoMainActivity.this, InvCouponsActivity.class);
		} else {
			intent.putExtra("ratePlus", ratePlus);
			intent.setClass(PrjInfoMainActivity.this, PrjInvActivity.class);
		}
		startActivity(intent);
		Blur.makeClassAction(PrjInfoMainActivity.this, mainImg);
		mainImg.setVisibility(View.VISIBLE);
	}

	private void setDataText(String moreData) {
		try {
			// The response is a positional array: 0 investor count, 1 amount for kt_amount, 2
			// balance, 3 countdown, 4 percent funded, 5 name, 6 status, 7 guarantor text, 8 term,
			// 9 base rate, 10 publish time, 11 total amount, 12 guarantee type, 13 ticker time, 14
			// repayment type, 15 loan time, 16 bonus rate.
			JSONArray array = new JSONArray(moreData);
			TextView taxAmount = (TextView) view1.findViewById(R.id.texttext);
			TextView prjRate = (TextView) view1.findViewById(R.id.prj_rate);
			TextView prjPlus = (TextView) view1.findViewById(R.id.prj_plus);
			TextView prjRatePlus = (TextView) view1
					.findViewById(R.id.prj_rate_plus);
			TextView prjMonths = (TextView) view1.findViewById(R.id.prj_months);
			TextView prjInfoAmount = (TextView) view1
					.findViewById(R.id.prjInfo_amount);
			TextView prjktAmount = (TextView) view1.findViewById(R.id.kt_amount);
			TextView hkfsText = (TextView) view1.findViewById(R.id.hkfs_text);
			TextView dbjgText = (TextView) view1.findViewById(R.id.dbjg_text);
			TextView guarType = (TextView) view1.findViewById(R.id.guar_type);
			TextView personNo = (TextView) view1.findViewById(R.id.person_no);

			TextView monthText = (TextView) view1.findViewById(R.id.month_text);
			TextView dbfs = (TextView) view1.findViewById(R.id.dbfs);

			mSinkingView = (MySinkingView) view1
					.findViewById(R.id.prjInfo_progressBar);
			personNo.setText("已有" + array.get(0).toString() + "人投资");
			String prjName = array.get(5).toString();
			// Colons in the name become spaces and the project id is appended in parentheses.
			taxAmount.setText(prjName.replace(":", " ") + "(" + intent.getStringExtra("prjId") + ")");
			rateRes = array.get(9).toString();
			ratePlus = array.get(16).toString();
			// The bonus row is shown only when the bonus is neither "0" nor empty.
			if (!ratePlus.equals("0") && !ratePlus.equals("")) {
				prjRatePlus.setText(ratePlus);
				prjRatePlus.setVisibility(View.VISIBLE);
				prjPlus.setVisibility(View.VISIBLE);
			}
			// Base plus bonus as a double string: "8" and "1.5" give "9.5", "8" and "0" give
			// "8.0"; an empty bonus counts as 0.
			rate = Double.parseDouble(array.get(9).toString())
					+ (ratePlus.equals("") ? 0 : Double.parseDouble(ratePlus)) + "";
			month = array.get(8).toString();
			prjMonths.setText(array.get(8).toString());
			prjInfoAmount.setText(PublicClass.changeNum(array.get(11)
					.toString()));
			prjAmount = array.get(1).toString();
			balance = array.get(2).toString();
			prjRate.setText(rateRes);
			prjktAmount.setText(PublicClass.changeNum(prjAmount));
			String type = array.get(12).toString();
			if (intent.getStringExtra("isNew") != null
					&& intent.getStringExtra("isNew").equals("1")) {
				isNew = true;
			}
			String typeText = "";
			// Guarantee codes 1 to 3 map to labels; any other code leaves the field empty.
			if (type.equals("1")) {
				typeText = "抵押";
			} else if (type.equals("2")) {
				typeText = "信用";
			} else if (type.equals("3")) {
				typeText = "质押";
			}
			guarType.setText(typeText);
			sta = array.get(14).toString();
			String staText = "";
			// sta is also passed to the calculator and investment screens; code 3 also switches
			// the term unit to days and replaces the guarantee-method text.
			if (sta.equals("1")) {
				staText = "等额本息";
			} else if (sta.equals("2")) {
				staText = "按月还息到期还本";
			} else if(sta.equals("3")){
				dbfs.setText("项目融资方承担本息偿还义务");
				monthText.setText("天");
				util = "天";
				staText = "按日计息利随本清";
			} else if(sta.equals("4")){
				staText = "等本等息";
			} else if(sta.equals("5")){
				staText = "按月付息";
			}
			// New-user projects override the repayment label and term unit whatever sta is.
			if (isNew == true) {
				staText = "按日付息";
				monthText.setText("天");
			}

			if (createFlag == 0) {
				String amount = array.get(11).toString();
				// Amounts of at least 10000 are formatted by moneyDouble with a 万 suffix; smaller
				// ones, such as 5000, keep the raw number with 元.
				if (Double.parseDouble(amount) >= 10000) {
					amount = PublicClass.moneyDouble(amount) + "万";
				} else {
					amount = amount + "元";
				}
				String url = "http://www.p2p-app.example/project_waitForShare.action?c.prjId="
						+ prjId + "&c.mobileType=android";
				oks.disableSSOWhenAuthorize();
				oks.setTitle("汇财通" + amount + "元投资项目发布预告");
				oks.setTitleUrl(url);
				oks.setText("汇财通" + amount + "元投资项目发布预告，欢迎参与~~");
				oks.setImageUrl("http://www.p2p-static.example/project_img/" + prjId
						+ "/" + prjId + ".jpg");
				oks.setUrl(url);

				oks.setSite(getString(R.string.app_name));
				oks.setSiteUrl(url);

				oks.setCallback(new OneKeyShareCallback(custId,prjId,this));

				createFlag = 1;
			}
			hkfsText.setText(staText);
			dbjgText.setText(array.get(7).toString());
			int status = Integer.parseInt(array.get(6).toString());

			int percent = Integer.parseInt(array.get(4).toString());
			// For status 5 or higher the first ticker entry is index 13 passed through showTime,
			// or a zero time with sign3 when empty; below 5 it is blank text. The lists are reset
			// on each reload, and handler case 6 appends investor entries after this first one.
			if (status >= 5) {
				if (array.get(13).toString() == null
						|| array.get(13).toString().equals("")) {
					AdData.clear();
					imgData.clear();
					AdData.add("0天0时0分0秒");
					imgData.add(R.drawable.sign3);
					imgView.setBackgroundResource(R.drawable.sign3);

				} else {
					AdData.clear();
					imgData.clear();
					AdData.add(PublicClass.showTime((long) (Double
							.parseDouble(array.get(13).toString()) / 1)));

					imgData.add(R.drawable.sign4);
					AdView.setText(PublicClass.showTime((long) (Double
							.parseDouble(array.get(13).toString()) / 1)));
					imgView.setBackgroundResource(R.drawable.sign4);
				}

			} else {
				AdData.clear();
				imgData.clear();
				AdData.add("");
				imgData.add(R.drawable.sign3);
				imgView.setBackgroundResource(R.drawable.sign3);
			}
			// 45 gives 0.45; num is not reset, so on a reload the animation continues from the
			// last value instead of from zero.
			numAll = Float.parseFloat(array.get(4).toString()) / 100;
			new progressRunnable().start();

			if (array.get(3).toString() == null
					|| array.get(3).toString().equals("")) {
				countDown = -1;
			} else {
				// Dividing by 1 and casting drops the fraction: "120.7" becomes 120.
				countDown = (long) (Double
						.parseDouble(array.get(3).toString()) / 1);
			}

			custId = sharedPreferences.getString("custId", "");
			userStatus = sharedPreferences.getString("status", "");
			// A negative countdown shows the publish time instead; otherwise the countdown thread
			// starts if it has never run.
			if (countDown < 0) {
				fkDate.setText("发布时间:" + array.get(10).toString());
			} else {
				if (!runFlag) {// 此处为防止用户在倒计时未完成的情况下，刷新页面
					tmRunnable.start();
				}
			}
			// Button order: not logged in leads to login; account status not "1" leads to account
			// opening; under 100 percent funded means waiting or invest, by countdown; fully
			// funded sets a label for status 5, 6 or 8, and any other status leaves the button
			// unchanged.
			if (custId == null || custId.equals("")) {
				button.setText("您尚未登录");
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						loginClick();
					}
				});
			} else {
				if (userStatus == null || !userStatus.equals("1")) {
					button.setText("您尚未开通资金账户");
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							accountClick(); // 跳入开通平台资金账户页面
						}
					});
				} else {
					if (percent < 100) {
						// While waiting, the button is disabled and sharing is shown; handler case
						// 3 enables investing when the countdown reaches zero.
						if (countDown > 0) {
							button.setEnabled(false);
							button.setBackgroundResource(R.drawable.textGrey);
							button.setText("待发布");
							sharePrj.setVisibility(View.VISIBLE);
						} else {
							button.setBackgroundResource(R.drawable.btnBlue);
							button.setText("投资");
							button.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// 替此处点击弹出应标子页面
									usualClick();
								}
							});
						}

					} else {
						if (status == 5) {
							button.setEnabled(false);
							button.setBackgroundResource(R.drawable.textGrey);
							button.setText("已满标");
						} else if (status == 6) {
							fkDate.setText("放款时间:"
									+ array.get(15).toString());
							button.setBackgroundResource(R.drawable.textGrey);
							button.setEnabled(false);
							button.setText("还款中");
						} else if (status == 8) {
							fkDate.setText("放款时间:"
									+ array.get(15).toString());
							button.setBackgroundResource(R.drawable.textGrey);
							button.setEnabled(false);
							button.setText("已还清");
						}
					}
				}
			}
			// Fetched after the lists were reset above, so investor entries follow the first
			// ticker entry.
			new AdDataRunnable().start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class DataRunnable extends Thread {// 获取数据

		@Override
		public void run() {
			// custId is appended to the query only when it is not empty.
			custId = sharedPreferences.getString("custId", "");
			String url = "http://www.p2p-app.example/project_showMobilePrjInfo.action?c.prjId="
					+ intent.getStringExtra("prjId");
			if (custId != null && !custId.equals("")) {
				url = url + "&c.custId=" + custId;
			}
			HttpGet request = new HttpGet(url);
			try {
				HttpClient httpClient = new DefaultHttpClient();
				// Only the connection timeout is set, to 10 seconds.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				String moreData = EntityUtils.toString(response.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = moreData;
				// The body goes to the main thread as message 0; any failure sends message 1,
				// which toasts the generic server failure text since it carries no obj.
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				// Runs after either path, so the dialog is closed whether or not the fetch
				// succeeded.
				progressDialog.dismiss();
			}
		}
	}

	public class AdDataRunnable extends Thread {// 获取数据

		@Override
		public void run() {
			HttpGet request = new HttpGet(
					"http://www.p2p-app.example/project_specialInvest.action?c.prjId="
							+ intent.getStringExtra("prjId"));
			try {
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				String moreData = EntityUtils.toString(response.getEntity());
				Message msg = new Message();
				// Message 6 makes the handler parse the response into ticker entries.
				msg.what = 6;
				msg.obj = moreData;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	public class AdRunnable extends Thread {// 循环切换滚动信息

		@Override
		public void run() {
			// Posts a ticker turn at once and then every 3 seconds while AdFlag stays true.
			while (AdFlag) {
				try {
					handler.sendEmptyMessage(5);
					Thread.sleep(3000);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}
	}

	public class TimeRunnable extends Thread {

		@Override
		public void run() {
			runFlag = true;
			// With countDown 3 it posts 2 at 2, 2 at 1 and 3 at 0, sleeping a second after each;
			// message 3 enables the invest button.
			while (countDown > 0) {
				try {
					countDown--;
					if (countDown == 0) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(2);
					}
					Thread.sleep(1000);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}

	}

	public class progressRunnable extends Thread {

		@Override
		public void run() {
			// A zero target still posts one update so the view shows 0.
			if (numAll == 0) {
				handler.sendEmptyMessage(4);
			}
			while (num < numAll) {
				try {
					// A target of 0.45 takes about 45 steps of 20 ms, roughly 0.9 seconds.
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setDataText(msg.obj.toString());
				break;
			case 1:
				// The threads send message 1 without obj, so they always get the generic failure
				// text.
				if (msg.obj == null || msg.obj.toString().equals("")) {
					Toast.makeText(PrjInfoMainActivity.this, "服务器连接失败", 1000)
							.show();
				} else {
					Toast.makeText(PrjInfoMainActivity.this,
							msg.obj.toString(), 1000).show();
				}
				break;
			case 4:
				mSinkingView.setPercent(num);
				// Text colour follows the fill: at least 0.6 white, at most 0.3 blue, in between
				// black.
				if (num >= 0.6f) {
					mSinkingView.setTextColor(0xFFFFFFFF);
				} else if (num <= 0.3f) {
					mSinkingView.setTextColor(0xFF2676E6);
				} else {
					mSinkingView.setTextColor(0xFF000000);
				}
				break;
			case 2:
				fkDate.setText(PublicClass.showTime(countDown));
				break;
			case 3:
				fkDate.setText("投资中....");
				// Users who cannot invest keep the login or account button from setDataText; only
				// the date text changes.
				if (custId == null || custId.equals("") || userStatus == null
						|| !userStatus.equals("1")) {
					break;
				}
				button.setBackgroundResource(R.drawable.btnBlue);
				sharePrj.setVisibility(View.GONE);
				button.setText("投资");
				button.setEnabled(true);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						usualClick();
					}
				});
				break;
			case 5:
				if (AdNum >= AdData.size()) {
					AdNum = 0;
				}
				// The text and icon at the same index are shown together.
				turnView.todoTurn(AdData.get(AdNum), imgData.get(AdNum));
				AdNum++;
				break;
			case 6:
				try {
					// Each element is either an "@"-separated string whose fields 1, 3 and 5 give
					// the masked user, amount and reward, or a one-character placeholder that
					// becomes "虚位以待". A placeholder at position 0 sets AdFlag, which stops the
					// rotation thread from being started below.
					JSONArray array = new JSONArray(msg.obj.toString());
					int len = array.length();
					for (int i = 0; i < len; i++) {
						String dataStr = array.get(i).toString();
						if (dataStr.length() > 1) {
							String[] data = dataStr.split("@");
							AdData.add(PublicClass.hidUserNum(data[1]) + "投资"
									+ data[3] + "元,奖励" + data[5] + "元");
						} else {
							if (i == 0) {
								AdFlag = true;
							}
							AdData.add("虚位以待");
						}
						imgData.add(Integer.parseInt(AdText[i].toString()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Starts rotation once; while AdFlag stays true, later reloads add entries without
				// starting another thread.
				if (!AdFlag) {
					AdFlag = true;
					new AdRunnable().start();
				}
				break;
			default:
				break;
			}
		};
	};

}
