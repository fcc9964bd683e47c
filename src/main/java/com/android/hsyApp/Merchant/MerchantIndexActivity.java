/*
 * Merchant home screen built on a two-page pager: page 0 holds the earnings summary and chart,
 * page 1 the shop-profile task rows. onCreate inflates both pages, reads custId, starts a worker
 * that fetches trader info and a second thread that reveals the task rows one by one, then wires
 * each row to its activity. Both threads report only through the Handler, which does all view work
 * on the main thread: code 0 carries the JSON body, codes 1 and 3 lock paging, and code 2 animates
 * the View in obj. The static mIndexActivity lets refresh() be called on the live instance until
 * onDestroy clears it.
 */
package com.android.hsyApp.Merchant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.uploadPic.PhotoMerLicenseActivity;
import com.android.hsyApp.uploadPic.PhotoMerShopActivity;
import com.android.hsyApp.util.CustomViewPager;
import com.android.hsyApp.util.MagicScrollView;
import com.android.hsyApp.util.MagicTextView;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.chart.LineCharInit;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class MerchantIndexActivity extends Activity {
	private CustomViewPager viewPager;
	private ArrayList<View> pageview;
	private PagerAdapter mPagerAdapter;
	private SharedPreferences sharedPreferences;
	private ProgressDialog progressDialog;
	private View view1, view2;
	private String custId;
	private int showTime = 200;
	private TextView my_inv_b_prj, my_inv_all, my_inv_frozen, Integrity;
	private MagicScrollView mScrollView;
	private MagicTextView dayTotal;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive and
	 * callers must check it before calling refresh().
	 */
	public static MerchantIndexActivity mIndexActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_merchant_index);
		mIndexActivity = this;
		progressDialog = ProgressDialog.show(MerchantIndexActivity.this,
				"请稍等", "正在获取数据...", true);
		// 读取商家ID
		sharedPreferences = getSharedPreferences("hsy_parm", 0);
		// Only custId is read here; it keys the trader-info request, and the shopId this screen
		// later saves comes back from that request.
		custId = sharedPreferences.getString("custId", "");
		viewPager = (CustomViewPager) findViewById(R.id.merchantIndexPager);
		
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.merchant_info, null);
		view2 = inflater.inflate(R.layout.merchant_msg, null);

		pageview = new ArrayList<View>();
		pageview.add(view1);
		pageview.add(view2);
		// The list order fixes the page indexes: the Handler's setCurrentItem(0) shows view1 and
		// setCurrentItem(1) shows view2.
		mPagerAdapter = PublicClass.getAdapter(pageview);

		viewPager.setAdapter(mPagerAdapter);

		mScrollView = (MagicScrollView) view1.findViewById(R.id.mer_magic_scroll);
		dayTotal = (MagicTextView) view1.findViewById(R.id.day_total);
		my_inv_b_prj = (TextView) view1.findViewById(R.id.my_inv_b_prj);
		my_inv_all = (TextView) view1.findViewById(R.id.my_inv_all);
		my_inv_frozen = (TextView) view1.findViewById(R.id.my_inv_frozen);
		Integrity = (TextView) view2.findViewById(R.id.integrity);

		// The two threads run independently, so the row animation does not wait for the request
		// and their Handler messages may interleave.
		new MyDecideRunnable().start();
		new aniRunnable().start();
		bindClick();
	}

	/**
	 * Repeats the start-up fetch and row animation; the progress dialog is not reopened.
	 */
	public void refresh() {
		new MyDecideRunnable().start();
		new aniRunnable().start();
	}

	@Override
	protected void onDestroy() {
		mIndexActivity = null;
		super.onDestroy();
	}

	private void bindClick() {

		view1.findViewById(R.id.build_qrcode).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent it = new Intent();
						it.setClass(MerchantIndexActivity.this,
								QRcodeActivity.class);
						startActivity(it);
					}
				});

		view2.findViewById(R.id.per_play).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Replays the staggered reveal of the page-1 rows.
						new aniRunnable().start();

					}
				});

		view2.findViewById(R.id.merchant_msg_go).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});

		view2.findViewById(R.id.card_photo_text).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent it = new Intent();
						it.setClass(MerchantIndexActivity.this,
								PhotoMerLicenseActivity.class);
						startActivity(it);
					}
				});

		view2.findViewById(R.id.shop_photo_lin).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent it = new Intent();
						it.setClass(MerchantIndexActivity.this,
								PhotoMerShopActivity.class);
						startActivity(it);
					}
				});

		view2.findViewById(R.id.add_person_text).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent it = new Intent();
						it.setClass(MerchantIndexActivity.this,
								InvitationListActivity.class);
						startActivity(it);
					}
				});

		view2.findViewById(R.id.brand_name_lin).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent it = new Intent();
						it.setClass(MerchantIndexActivity.this,
								ShopAddKindActivity.class);
						startActivity(it);

					}
				});

		view2.findViewById(R.id.boss_info_lin).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent it = new Intent();
						it.setClass(MerchantIndexActivity.this,
								MerchantActivity.class);
						startActivity(it);

					}
				});

		view2.findViewById(R.id.shop_info_lin).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent it = new Intent();
						it.setClass(MerchantIndexActivity.this,
								MerchantShopActivity.class);
						startActivity(it);
					}
				});

		view1.findViewById(R.id.merchant_bill_list).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent it = new Intent();
						it.setClass(MerchantIndexActivity.this,
								BillActivity.class);
						startActivity(it);

					}
				});

	}

	private class MyDecideRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.merchant-api.example/"
								+ "student_getTraderInfo.action?tra.custId="
								+ custId);
				HttpClient client = new DefaultHttpClient();
				// Only connecting is limited, to 10000 ms; any exception sends code 1 to the
				// Handler, which locks paging.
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
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A body of exactly "-1" changes nothing on screen.
				if (!msg.obj.toString().equals("-1")) {
					String flag = "";
					JSONArray obj;
					try {
						obj = new JSONArray(msg.obj.toString());
						// Element [0][0] selects the branch: "1" and "2" fill the summary page,
						// "3" opens the invitation screen, and "4" shows only the completeness
						// text; any other value leaves the screen as it is.
						flag = obj.getJSONArray(0).get(0).toString();
						if (flag.equals("1") || flag.equals("2")) {
							viewPager.setCurrentItem(0);
							// Flag "2" shows page 0 but queues code 3 to lock paging, while flag
							// "1" unlocks paging so the user can swipe to page 1.
							if (flag.equals("2")) {
								hander.sendEmptyMessage(3);
							} else {
								viewPager.setScanScroll(true);
							}
							// For flags 1 and 2, obj[1] is laid out as [info rows, completeness,
							// chart pairs]; the first info row supplies the summary fields, and
							// the first element of the middle array supplies the completeness
							// text.
							JSONArray infoArray = obj.getJSONArray(1)
									.getJSONArray(0);
							Editor editor = sharedPreferences.edit();
							// infoArray positions used: 1 shop id, 2 day total, 3 to 5 the three
							// figures, 6 shop name. Saving shopId and shopName lets
							// MerchantActivity query by shop id instead of customer id.
							editor.putString("shopId", infoArray.get(1)
									.toString());
							editor.putString("shopName", infoArray.get(6)
									.toString());
							editor.commit();// 提交修改

							// 奇数位为数值，偶数位为日期
							JSONArray nums = obj.getJSONArray(1)
									.getJSONArray(2);
							// Example: nums = ["d1", "5", "d2", "8"] has length 4, so both arrays
							// get size 2. Indexes 0 and 2 fill daydata[0] and daydata[1] with "d1"
							// and "d2", and indexes 1 and 3 fill data[0] and data[1] with 5.0 and
							// 8.0 via i / 2. The array must have even length, with each date
							// placed before its value.
							String[] daydata = new String[nums.length() / 2];
							double[] data = new double[nums.length() / 2];
							for (int i = 0; i < nums.length(); i++) {
								if (i % 2 > 0) {
									data[i / 2] = Double.parseDouble(nums.get(i).toString());
								} else {
									daydata[i / 2] = nums.get(i).toString();
								}
							}

							// 图表
							LinearLayout layout = (LinearLayout) findViewById(R.id.mer_graph);
							// Clearing first keeps a refresh from adding a second chart beside the
							// old one.
							layout.removeAllViews();
							layout.addView(LineCharInit.init(
									MerchantIndexActivity.this,
									data,daydata,
									Color.parseColor("#2676e6"),Color.argb(50, 38, 118, 230)));

							dayTotal.setValue(Double.parseDouble(infoArray
									.get(2).toString()));
							mScrollView.AddListener(dayTotal);
							mScrollView.sendScroll(1, 0);
							my_inv_b_prj.setText(PublicClass
									.changeNum(infoArray.get(3).toString()));
							my_inv_all.setText(infoArray.get(4).toString());
							my_inv_frozen.setText(PublicClass.changeNum(infoArray.get(5).toString()));
							// 完成度
							Integrity.setText(obj.getJSONArray(1)
									.getJSONArray(1).get(0).toString());
						} else if (flag.equals("3")) {
							viewPager.setCurrentItem(1);
							JSONArray info = obj.getJSONArray(1);
							Intent it = new Intent();
							it.putExtra("shopName", info.get(0).toString());
							it.putExtra("bossName", info.get(1).toString());
							it.putExtra("shopId", info.get(2).toString());
							it.setClass(MerchantIndexActivity.this,
									ReceiveInvitationActivity.class);
							startActivity(it);
							Message msgTe = new Message();
							msgTe.what = 3;
							hander.sendMessageDelayed(msgTe, 500);
						} else if (flag.equals("4")) {
							viewPager.setCurrentItem(1);
							Integrity.setText(obj.getJSONArray(1).get(0)
									.toString());
							Message msgTe = new Message();
							msgTe.what = 3;
							hander.sendMessageDelayed(msgTe, 500);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;
			// Code 1 comes from a failed request; locking paging keeps the user on whichever page
			// is current.
			case 1:
				viewPager.setScanScroll(false);
				break;
			// obj must be a View; it is made visible before the scale animation starts, so a row
			// that was hidden appears as it animates in.
			case 2:
				Animation to_scale = AnimationUtils.loadAnimation(
						MerchantIndexActivity.this, R.anim.animation_scale);
				View vv = (View) msg.obj;
				vv.setVisibility(View.VISIBLE);
				vv.startAnimation(to_scale);
				break;
			case 3:
				viewPager.setScanScroll(false);
				break;
			}
		};
	};

	/**
	 * Reveals the page-1 rows in six steps spaced showTime (200 ms) apart, about one second in
	 * all: card photo with its text, shop info, shop photo, add-person with its text, brand name,
	 * then owner info. The sleeps happen on this thread, and each reveal is posted as code 2 so
	 * the view change runs on the main thread.
	 */
	public class aniRunnable extends Thread {
		@Override
		public void run() {
			try {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = view2.findViewById(R.id.card_photo);
				hander.sendMessage(msg);

				Message msg2 = new Message();
				msg2.what = 2;
				msg2.obj = view2.findViewById(R.id.card_photo_text);
				hander.sendMessage(msg2);

				Thread.sleep(showTime);

				Message msg1 = new Message();
				msg1.what = 2;
				msg1.obj = view2.findViewById(R.id.shop_info_lin);
				hander.sendMessage(msg1);

				Thread.sleep(showTime);

				Message msg3 = new Message();
				msg3.what = 2;
				msg3.obj = view2.findViewById(R.id.shop_photo_lin);
				hander.sendMessage(msg3);

				Thread.sleep(showTime);

				Message msg5 = new Message();
				msg5.what = 2;
				msg5.obj = view2.findViewById(R.id.add_person);
				hander.sendMessage(msg5);

				Message msg55 = new Message();
				msg55.what = 2;
				msg55.obj = view2.findViewById(R.id.add_person_text);
				hander.sendMessage(msg55);

				Thread.sleep(showTime);

				Message mss = new Message();
				mss.what = 2;
				mss.obj = view2.findViewById(R.id.brand_name_lin);
				hander.sendMessage(mss);
				
				Thread.sleep(showTime);

				Message msgy = new Message();
				msgy.what = 2;
				msgy.obj = view2.findViewById(R.id.boss_info_lin);
				hander.sendMessage(msgy);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
