/*
 * Shows the detail of one transferred loan holding. On each resume a worker thread builds a GET
 * URL from the intent's project, batch and holding ids and posts the response body to the
 * main-thread handler. The handler passes the body to setText, which reads it as a positional JSON
 * array, fills the first pager page and stores rate and month for the calculator screen. setText
 * also sets a fill target numAll, starts a thread that steps num toward it, and wires the bottom
 * button by login state, account status and transfer status. The second pager page is a WebView
 * loaded once in onCreate.
 */
package com.android.hsyApp.prjIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.android.hsyApp.R;
import com.android.hsyApp.TipActivity;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.util.Blur;
import com.android.hsyApp.util.MySinkingView;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.web.OpenAccountActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class TransferInfoMainActivity extends Activity {
	/**
	 * Reassigned to each new instance in onCreate.
	 */
	public static TransferInfoMainActivity transferInfoMainActivity = null;
	public SharedPreferences sharedPreferencesF;
	// 进度条
	private MySinkingView mSinkingView ;
	// 项目编号
	private String prjId;
	// 债权ID
	private String investId;
	// 还款方式,用来判断是哪种进入详情的
	private String invStatusNo;
	// 转让批次
	private String batchId;
	// 传递参数
	private Intent intent;
	private ImageView mainImg;
	private ImageView countImg;
	// 加载WebView
	private WebView webview;
	private Button button;
	// custId
	private String custId;
	private SharedPreferences sharedPreferences;
	// 账户状态
	private String userStatus;
	private ViewPager viewPager;
	private ArrayList<View> pageview;
	private View view1;
	private View view2;
	private ProgressDialog progressDialog;
	/**
	 * Current fill fraction of the sinking view; it keeps its value across resumes, so a later
	 * load only advances from where the bar stopped.
	 */
	private float num = 0;
	/**
	 * Target fraction set by setText, either element 2 divided by 100 or exactly 1.
	 */
	private float numAll = 0;
	// 制定月份
	private String month;
	// 利率
	private String rate;

	// 定义处理对象
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every UI update runs here: 0 carries the response String in obj, 1 reports a failed
			// request or interrupted progress step, and 2 redraws the bar from num.
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				setText(msg.obj.toString());
				break;
			case 1:
				progressDialog.dismiss();
				Toast.makeText(TransferInfoMainActivity.this, "服务器连接超时", 1000).show();
				break;
			case 2:
				mSinkingView.setPercent(num);
				// Text colour follows the fill: 0.7 gives white, 0.45 gives black, 0.2 gives blue.
				if (num >= 0.6f) {
					mSinkingView.setTextColor(Color.WHITE);
				} else if (num <= 0.3f) {
					mSinkingView.setTextColor(0xFF2676E6);
				} else {
					mSinkingView.setTextColor(Color.BLACK);
				}
				// Stepping in 0.01 increments can land slightly off, so stop triggers on anything
				// above 0.99 rather than exactly 1.
				if (num > 0.99f) {
					mSinkingView.stop();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 取消标题显示
		setContentView(R.layout.activity_transfer_info_main);
		intent = getIntent();
		transferInfoMainActivity = this;
		prjId = intent.getStringExtra("prjId");
		investId = intent.getStringExtra("investId");
		invStatusNo = intent.getStringExtra("invStatusNo");
		batchId = intent.getStringExtra("batchId");
		mainImg = (ImageView) findViewById(R.id.main_img);
		// hsy_parm supplies custId and status; hsy_ifFirst supplies the traTip flag checked below.
		sharedPreferences = getSharedPreferences("hsy_parm", MODE_PRIVATE);
		sharedPreferencesF = getSharedPreferences("hsy_ifFirst", MODE_PRIVATE);
		String ifTip = sharedPreferencesF.getString("traTip", "");
		// Dismissed only by handler message 0 or 1.
		progressDialog = ProgressDialog.show(this, "请稍等", "正在读取数据...", true);
		custId = sharedPreferences.getString("custId", "");
		viewPager = (ViewPager) findViewById(R.id.traViewPager);
		button = (Button) findViewById(R.id.traInfo_go);
		countImg = (ImageView) findViewById(R.id.count_img);
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.activity_transfer_info, null);
		view2 = inflater.inflate(R.layout.webview_prjinfo, null);
		webview = (WebView) view2.findViewById(R.id.prjInfo_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// The embedded page uses the same three ids as the data request and is loaded once per
		// creation, not on resume.
		webview.loadUrl("http://www.lending-site.example/project_invest_transfer_loading.action?"
				+ "project.prjId=" + prjId + "&invest.id=" + investId
				+ "&batch.id=" + batchId + "&c.mobileType=android");
		pageview = new ArrayList<View>();
		pageview.add(view1);
		pageview.add(view2);

		// Serves the two prebuilt views; instantiateItem returns the view itself as the page key,
		// so isViewFromObject can compare by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return pageview.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView(pageview.get(arg1));
			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				((ViewPager) arg0).addView(pageview.get(arg1));
				return pageview.get(arg1);
			}

		};

		viewPager.setAdapter(mPagerAdapter);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});

		// The title opens the full project screen, passing only the project id.
		view1.findViewById(R.id.tran_title).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("prjId", TransferInfoMainActivity.this.prjId);
						intent.setClass(TransferInfoMainActivity.this,
								PrjInfoMainActivity.class);
						startActivity(intent);

					}
				});

		// An empty traTip value launches the tip screen with flag and type "0".
		if (ifTip == null || ifTip.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("flag", "0");
			intent.putExtra("type", "0");
			intent.setClass(TransferInfoMainActivity.this, TipActivity.class);
			startActivity(intent);
		}

		// rate and month are null here until setText has parsed a response.
		countImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("sta", invStatusNo);
				intent.putExtra("rate", rate);
				intent.putExtra("month", month);
				intent.putExtra("type", "2");
				intent.putExtra("prjId", prjId);
				intent.setClass(TransferInfoMainActivity.this,
						CountPageActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onResume() {
		// Hides the blurred backdrop that loginClick and usualClick show before leaving, so
		// returning restores the normal view.
		Blur.goneBackImage(mainImg);
		// 进行网络请求
		new DataRunnable().start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 数据未加载成功时进度条尚未初始化
		if (mSinkingView != null) {
			mSinkingView.clear();
		}
		super.onDestroy();
	}

	/** 登录点击 */
	private void loginClick() {
		Intent intent = new Intent();
		intent.putExtra("loginFlag", 1);
		intent.setClass(TransferInfoMainActivity.this, LoginNewActivity.class);
		startActivity(intent);
		// Draws a blurred snapshot into mainImg and shows it while the next screen is on top.
		Blur.makeClassAction(TransferInfoMainActivity.this, mainImg);
		mainImg.setVisibility(View.VISIBLE);
	}

	/** 开户点击 */
	private void accountClick() {
		Intent intent = new Intent();
		intent.setClass(TransferInfoMainActivity.this, OpenAccountActivity.class);
		startActivity(intent);
	}

	/** 购买点击 */
	private void usualClick() {
		Intent intent = new Intent();
		intent.putExtra("prjId", prjId);
		intent.putExtra("investId", investId);
		intent.putExtra("invStatusNo", invStatusNo);
		intent.putExtra("batchId", batchId);
		// Passes the combined base plus bonus rate computed in setText.
		intent.putExtra("rate", rate);
		intent.setClass(TransferInfoMainActivity.this,
				TransferInvActivity.class);
		startActivity(intent);
		Blur.makeClassAction(TransferInfoMainActivity.this, mainImg);
		mainImg.setVisibility(View.VISIBLE);

	}

	/* 线程类,用于请求数据 */
	public class DataRunnable extends Thread {
		@Override
		public void run() {
			String url = "";
			custId = sharedPreferences.getString("custId", "");

			// An invStatusNo extra of "1" selects the interest-transfer endpoint without c.type;
			// other values go to the general endpoint with the current invStatusNo field as
			// c.type.
			if (intent.getStringExtra("invStatusNo").equals("1")) {
				url = "http://www.lending-site.example/project_showMobileInterestTransferPrjInfo.action?project.prjId="
						+ intent.getStringExtra("prjId")
						+ "&batch.id="
						+ intent.getStringExtra("batchId")
						+ "&invest.id="
						+ intent.getStringExtra("investId");
			} else {
				url = "http://www.lending-site.example/project_showMobileTransferPrjInfo.action"
						+ "?c.type="
						+ invStatusNo
						+ "&project.prjId="
						+ intent.getStringExtra("prjId")
						+ "&batch.id="
						+ intent.getStringExtra("batchId")
						+ "&invest.id=" + intent.getStringExtra("investId");

			}
			// The customer id is appended only when a login has stored one.
			if (custId != null && !custId.equals("")) {
				url = url + "&invest.custId=" + custId;
			}
			HttpGet request = new HttpGet(url);

			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 设置超时时间
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = httpClient.execute(request);
				String moreData = EntityUtils.toString(res.getEntity());
				// 抛到message里面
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

	/**
	 * 显示数据
	 * */
	private void setText(String s) {
		try {
			// Fields are read by position: 0 term, 1 total amount, 2 fill percent, 3 price factor,
			// 4 second amount, 5 price, 7 name, 9 guarantor text, 11 base rate, 12 transfer time,
			// 14 guarantee type, 15 repayment type, 16 transfer status, 17 bonus rate.
			JSONArray array = new JSONArray(s);
			TextView prjName = (TextView) view1.findViewById(R.id.texttext);
			TextView prjRate = (TextView) view1.findViewById(R.id.prj_rate);
			TextView prjPlus = (TextView) view1.findViewById(R.id.prj_plus);
			TextView prjRatePlus = (TextView) view1.findViewById(R.id.prj_rate_plus);
			TextView prjMonths = (TextView) view1.findViewById(R.id.prj_months);

			TextView prjInfoAmount = (TextView) view1
					.findViewById(R.id.prjInfo_amount);
			TextView fbDate = (TextView) view1.findViewById(R.id.fb_date);

			TextView hkfsText = (TextView) view1.findViewById(R.id.hkfs_text);
			TextView dbjgText = (TextView) view1.findViewById(R.id.dbjg_text);
			// These four are found through the activity rather than view1, so they resolve only
			// once the pager has attached the first page.
			TextView zqAmount = (TextView) findViewById(R.id.zq_amount);
			TextView dbfs = (TextView) findViewById(R.id.dbfs_text);
			TextView zrRate = (TextView) findViewById(R.id.zr_rate);
			TextView cjAmount = (TextView) findViewById(R.id.cj_amount);
			TextView monthText = (TextView) view1.findViewById(R.id.month_text);
			String tranStatus = array.getString(16).toString();
			mSinkingView = (MySinkingView) findViewById(R.id.prjInfo_progressBar);
			// Colons in the name become spaces, and the project id is appended in parentheses.
			prjName.setText(array.get(7).toString().replace(":", " ") + "("
					+ intent.getStringExtra("prjId") + ")");
			
			//获取利率和加息利率
			String rateRes = array.get(11).toString();
			String ratePlus = array.get(17).toString();
			// The bonus rate and its plus sign appear only when element 17 is neither "0" nor
			// empty.
			if(!(ratePlus.equals("0") || ratePlus.equals(""))){
				prjRatePlus.setText(ratePlus);
				prjRatePlus.setVisibility(View.VISIBLE);
				prjPlus.setVisibility(View.VISIBLE);
			}
			
			// Base and bonus are summed as doubles, so "8.5" and "1.5" give "10.0".
			rate = Double.parseDouble(array.get(11).toString())+ (ratePlus.equals("") ? 0 : Double.parseDouble(ratePlus))+"";
			prjRate.setText(rateRes);
			month = array.get(0).toString();
			prjMonths.setText(array.get(0).toString());

			fbDate.setText("转让时间:" + array.get(12).toString());
			String type = array.get(14).toString();
			String typeText = "";
			if (type.equals("1")) {
				typeText = "抵押";
			} else if (type.equals("2")) {
				typeText = "信用";
			} else if (type.equals("3")) {
				typeText = "质押";
			}

			dbfs.setText(typeText);
			// Overwrites the intent value, so the calculator, purchase screen and the next
			// request's c.type use the server's repayment type.
			invStatusNo = array.get(15).toString();
			String staText = "";
			if (invStatusNo.equals("1")) {
				staText = "等额本息";
			} else if (invStatusNo.equals("2")) {
				staText = "按月还息到期还本";
			} else if (invStatusNo.equals("3")) {
				// Type 3 accrues daily, so the term unit label changes.
				monthText.setText("天");
				staText = "按日计息利随本清";
			} else if (invStatusNo.equals("4")) {
				staText = "等本等息";
			} else if (invStatusNo.equals("5")) {
				staText = "按月付息";
			}

			hkfsText.setText(staText);
			dbjgText.setText(array.get(9).toString());
			DecimalFormat fnum = new DecimalFormat("0.0");
			String zrTrue = "";
			// Element 3 is a price factor; 0.95 shows a discount of "5.0%", and an empty value
			// leaves the rate text unchanged with factor "0".
			if (array.get(3).toString() == null
					|| array.get(3).toString().equals("")) {
				zrTrue = "0";
			} else {
				zrTrue = array.get(3).toString();
				zrRate.setText(fnum.format((1 - Double.parseDouble(array.get(3)
						.toString())) * 100) + "%");
			}

			// 判断状态进行不同现实
			if (!tranStatus.equals("1")) {
				prjInfoAmount.setText(PublicClass.changeNum(array.get(1)
						.toString()));
				cjAmount.setText(array.get(5).toString() + "元");
				zqAmount.setText(PublicClass.changeNum(array.get(4).toString()));
				numAll = Float.parseFloat(array.get(2).toString()) / 100;
			} else {
				// Status "1" shows the remaining amount at full fill: 10000 minus 2000 gives 8000,
				// priced at 8000 × 0.95 = 7600.0.
				int truePrjNum = Integer.parseInt(array.get(1).toString())
						- Integer.parseInt(array.get(4).toString());
				prjInfoAmount.setText(PublicClass
						.changeNum(truePrjNum + ""));
				cjAmount.setText(truePrjNum * Double.parseDouble(zrTrue) + "元");
				zqAmount.setText("0.00");
				numAll = 1;
			}

			// 调用进度条线程
			new progressRunnable().start();

			// 判断状态进而显示不同按钮以及按钮的点击事件
			custId = sharedPreferences.getString("custId", "");
			userStatus = sharedPreferences.getString("status", "");
			if (custId == null || custId.equals("")) {
				button.setText("您尚未登录");
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loginClick();
					}
				});
			} else if (!(userStatus != null && userStatus.equals("1"))) {
				button.setText("您尚未开通资金账户");
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						accountClick();
					}
				});

			} else {
				// Purchase is offered only at transfer status "0"; any other value greys out and
				// disables the button.
				if (!tranStatus.equals("0")) {
					button.setEnabled(false);
					button.setBackgroundResource(R.drawable.textGrey);
					button.setText("已转让");
				} else {
					button.setText("承接");
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 跳转到购买页面
							usualClick();
						}
					});
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showToast(String s) {
		Toast.makeText(this, s, 1000).show();
	}

	/**
	 * 进度条
	 * */
	public class progressRunnable extends Thread {
		@Override
		public void run() {
			// A zero target still sends one redraw so the view shows an empty bar.
			if (numAll == 0) {
				handler.sendEmptyMessage(2);
			}
			while (num < numAll) {
				try {
					// Steps of 0.01 every 20 ms take about 1.5 seconds to reach 0.75.
					num = num + 0.01f;
					sleep(20);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					// An interrupted sleep reports through message 1, which shows the timeout
					// toast.
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}
	}

}
