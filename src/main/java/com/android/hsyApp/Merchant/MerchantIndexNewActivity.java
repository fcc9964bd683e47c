/*
 * Shows a merchant home screen made of two pager pages, fills them from a server reply and lets
 * the merchant submit a confirmation request. onCreate inflates both pages, shows a progress
 * dialog and starts a background thread that fetches data for the stored custId. A second thread,
 * started from the credit_go button, posts the confirmation. Both threads only do network work and
 * pass their result, or a failure, to the shared Handler as message codes. That Handler makes
 * every view change driven by the replies and dismisses the dialog. The status flag in the info
 * reply decides which page is shown, whether swiping between pages is allowed and whether the
 * dashboard figures and chart are filled.
 */
package com.android.hsyApp.Merchant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.util.CircleView;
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

public class MerchantIndexNewActivity extends Activity {

	/**
	 * Read once in onCreate, with "" when absent, and appended as is to both request URLs.
	 */
	private String custId;
	private SharedPreferences sharedPreferences;

	/**
	 * Set to the live instance in onCreate and cleared in onDestroy, so code holding this static
	 * reference reaches the screen, for example to call refresh, only while it is non-null.
	 */
	public static MerchantIndexNewActivity mIndexActivity = null;
	private CustomViewPager viewPager;
	private ArrayList<View> pageview;
	private PagerAdapter mPagerAdapter;
	private MagicScrollView mScrollView;

	private TextView my_inv_b_prj, my_inv_all, my_inv_frozen;
	private TextView Integrity;
	private CircleView cv;

	/**
	 * Passed whole to cv.getContext. Slots 1, 2 and 4 are filled in onCreate, slot 3 only when the
	 * reply flag is "1", and slot 0 is never set here.
	 */
	public Class<?>[] clsArray = new Class[5];

	private MagicTextView dayTotal;
	private View view1, view3;
	private TextView creditGo;

	/**
	 * Replaced by a new dialog on each credit_go click; the Handler dismisses whichever dialog the
	 * field holds when a result arrives.
	 */
	private ProgressDialog progressDialog;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_merchant_index);
		mIndexActivity = this;

		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		sharedPreferences = getSharedPreferences("hsy_parm", 0);
		custId = sharedPreferences.getString("custId", "");

		viewPager = (CustomViewPager) findViewById(R.id.merchantIndexPager);

		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.merchant_info, null);
		view3 = inflater.inflate(R.layout.merchant_msg_new, null);
		cv = (CircleView) view3.findViewById(R.id.student_circle);
		/* 将要分页显示的View装入数组中 */
		pageview = new ArrayList<View>();
		pageview.add(view1);
		pageview.add(view3);

		clsArray[1] = MerchantActivity.class;
		clsArray[2] = MerchantShopActivity.class;
		clsArray[4] = MerchantPhotoActivity.class;

		mPagerAdapter = PublicClass.getAdapter(pageview);
		/* 设置Adapter */
		viewPager.setAdapter(mPagerAdapter);
		Integrity = (TextView) view3.findViewById(R.id.fraction);

		mScrollView = (MagicScrollView) view1.findViewById(R.id.mer_magic_scroll);
		dayTotal = (MagicTextView) view1.findViewById(R.id.day_total);

		my_inv_b_prj = (TextView) view1.findViewById(R.id.my_inv_b_prj);
		my_inv_all = (TextView) view1.findViewById(R.id.my_inv_all);
		my_inv_frozen = (TextView) view1.findViewById(R.id.my_inv_frozen);
		creditGo = (TextView) view3.findViewById(R.id.credit_go);

		// The fetch runs off the main thread; its reply comes back as message 0, or as message 1
		// on any exception.
		new MyDecideRunnable().start();// 启动线程

		bindClick();
	}

	/**
	 * Re-enables swiping before fetching again, because messages 1 and 3 turn it off.
	 */
	public void refresh() {
		viewPager.setScanScroll(true);
		new MyDecideRunnable().start();// 启动线程
	}

	@Override
	protected void onDestroy() {
		// Cleared before destruction so the static field does not keep pointing at a finished
		// activity.
		mIndexActivity = null;
		super.onDestroy();
	}

	private void bindClick() {
		view1.findViewById(R.id.build_qrcode).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent it = new Intent();
						it.setClass(MerchantIndexNewActivity.this,
								QRcodeActivity.class);
						startActivity(it);
					}
				});

		view1.findViewById(R.id.merchant_bill_list).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent it = new Intent();
						it.setClass(MerchantIndexNewActivity.this,
								BillActivity.class);
						startActivity(it);
					}
				});

		creditGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The confirmation reply arrives as message 4, which dismisses the dialog created
				// on the next line.
				new MyRunnable().start();
				progressDialog = ProgressDialog.show(
						MerchantIndexNewActivity.this, "请稍等", "正在获取数据...", true);
			}
		});

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. Codes: 0 info reply, 1 network failure, 2 reveal a view, 3 close the dialog and lock
	 * paging, 4 confirmation reply.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A body of "-1" only closes the dialog. Any other body must be a JSON array whose
				// first element is an array holding the status flag at index 0.
				if (!msg.obj.toString().equals("-1")) {
					try {
						JSONArray obj = new JSONArray(msg.obj.toString());

						String flag = obj.getJSONArray(0).get(0).toString();

						// Flags "1" and "2" are the only ones that pass this if chain into the
						// dashboard code below; every other branch leaves the switch with break.
						// Flag "2" closes the dialog and locks paging one second later through
						// message 3. Flag "1" adds InvitationListActivity to slot 3 and keeps
						// paging allowed.
						if (flag.equals("1") || flag.equals("2")) {
							viewPager.setCurrentItem(0);
							creditGo.setText("审核已通过");
							creditGo.setBackgroundResource(R.drawable.textGrey);
							creditGo.setEnabled(false);
							if (flag.equals("2")) {
								Message msgTe = new Message();
								msgTe.what = 3;
								hander.sendMessageDelayed(msgTe, 1000);
							} else {
								clsArray[3] = InvitationListActivity.class;
								viewPager.setScanScroll(true);
								progressDialog.dismiss();
							}
						} else if (flag.equals("3")) {// 普通商户的邀请未处理
							cv.getContext(MerchantIndexNewActivity.this,
									clsArray, "1");
							creditGo.setText("邀请信息未处理");
							creditGo.setBackgroundResource(R.drawable.textGrey);
							creditGo.setEnabled(false);
							viewPager.setCurrentItem(1);
							JSONArray info = obj.getJSONArray(1);
							Intent it = new Intent();
							it.putExtra("shopName", info.get(0).toString());
							it.putExtra("bossName", info.get(1).toString());
							it.putExtra("shopId", info.get(2).toString());
							it.setClass(MerchantIndexNewActivity.this,
									ReceiveInvitationActivity.class);
							startActivity(it);
							Message msgTe = new Message();
							msgTe.what = 3;
							hander.sendMessageDelayed(msgTe, 1000);
							break;
						} else if (flag.equals("4")) {
							creditGo.setText("确认申请");
							creditGo.setBackgroundColor(getResources().getColor(
									R.drawable.btnBlue));
							creditGo.setEnabled(true);
							viewPager.setCurrentItem(1);
							Integrity
									.setText(obj.getJSONArray(1).get(0)
											.toString());
							Message msgTe = new Message();
							msgTe.what = 3;
							hander.sendMessageDelayed(msgTe, 1000);
							String feeFlag = obj.getJSONArray(2).get(0)
									.toString();
							// "0" locks the button as pending. "2", "3" and "-1" pass "0" to
							// cv.getContext and leave the button enabled. "1" closes the activity,
							// and any other value changes nothing more.
							if (feeFlag.equals("0"))
							{
								cv.getContext(MerchantIndexNewActivity.this,
										clsArray, "1");
								creditGo.setText("申请中");
								creditGo.setBackgroundResource(R.drawable.textGrey);
								creditGo.setEnabled(false);
								break;
							} else if (feeFlag.equals("2")) {
								cv.getContext(MerchantIndexNewActivity.this,
										clsArray, "0");
							} else if (feeFlag.equals("3")) {
								cv.getContext(MerchantIndexNewActivity.this,
										clsArray, "0");
							} else if (feeFlag.equals("-1")) {
								cv.getContext(MerchantIndexNewActivity.this,
										clsArray, "0");
							} else if (feeFlag.equals("1")) {
								finish();
								break;
							}
							break;
						} else {
							// Any other flag leaves the views and the dialog as they are.
							break;
						}
						cv.getContext(MerchantIndexNewActivity.this, clsArray,
								"1");

						// The reply's second array holds three arrays: merchant fields at index 0,
						// the Integrity text at 1 and chart points at 2. shopId and shopName are
						// saved from fields 1 and 6.
						JSONArray infoArray = obj.getJSONArray(1).getJSONArray(
								0);
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						editor.putString("shopId", infoArray.get(1).toString());
						editor.putString("shopName", infoArray.get(6)
								.toString());
						editor.commit();

						// Chart points alternate label and value, so ["Mon","3","Tue","5"] gives
						// daydata ["Mon","Tue"] and data [3.0, 5.0]; i / 2 maps each pair to one
						// slot.
						JSONArray nums = obj.getJSONArray(1).getJSONArray(2);
						String[] daydata = new String[nums.length() / 2];
						double[] data = new double[nums.length() / 2];
						for (int i = 0; i < nums.length(); i++) {
							if (i % 2 > 0) {
								data[i / 2] = Double.parseDouble(nums.get(i)
										.toString());
							} else {
								daydata[i / 2] = nums.get(i).toString();
							}
						}

						// mer_graph is looked up through the activity's own content view rather
						// than through view1, and the chart is added to it.
						LinearLayout layout = (LinearLayout) findViewById(R.id.mer_graph);
						layout.addView(LineCharInit.init(
								MerchantIndexNewActivity.this, data, daydata,
								Color.parseColor("#2676e6"),
								Color.argb(50, 38, 118, 230)));

						// The total is set before dayTotal is registered with the scroll view and
						// the scroll is sent.
						dayTotal.setValue(Double.parseDouble(infoArray.get(2)
								.toString()));
						mScrollView.AddListener(dayTotal);
						mScrollView.sendScroll(1, 0);

						my_inv_b_prj.setText(PublicClass.changeNum(infoArray
								.get(3).toString()));
						my_inv_all.setText(infoArray.get(4).toString());
						my_inv_frozen.setText(PublicClass.changeNum(infoArray
								.get(5).toString()));

						Integrity.setText(obj.getJSONArray(1).getJSONArray(1)
								.get(0).toString());

					} catch (JSONException e1) {
						// Malformed JSON is only logged and the dialog closed; the views keep
						// their earlier state.
						e1.printStackTrace();
						progressDialog.dismiss();
					}
				} else {
					progressDialog.dismiss();
				}

				break;
			case 1:

				// Both threads share this failure path, which locks paging, closes the dialog and
				// shows a timeout toast.
				viewPager.setScanScroll(false);
				progressDialog.dismiss();
				Toast.makeText(MerchantIndexNewActivity.this, "服务器连接超时",
						1000).show();
				break;
			case 2:
				progressDialog.dismiss();
				Animation to_scale = AnimationUtils.loadAnimation(
						MerchantIndexNewActivity.this, R.anim.animation_scale);
				// msg.obj must be the View to show; it is made visible before the scale animation
				// starts.
				View vv = (View) msg.obj;
				vv.setVisibility(View.VISIBLE);
				vv.startAnimation(to_scale);
				break;
			case 3:
				progressDialog.dismiss();
				viewPager.setScanScroll(false);
				break;

			case 4:
				// A body of exactly "1" locks the button in the pending state; any other body
				// shows the timeout toast.
				if (msg.obj.toString().equals("1")) {
					creditGo.setText("申请中");
					creditGo.setBackgroundResource(R.drawable.textGrey);
					creditGo.setEnabled(false);
				} else {
					Toast.makeText(MerchantIndexNewActivity.this, "服务器连接超时",
							1000).show();
				}
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	private class MyDecideRunnable extends Thread {// 获取商户信息线程
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.hsy-campus.example/student_getTraderInfo.action?tra.custId="
								+ custId);

				HttpClient client = new DefaultHttpClient();
				// The 10 second limit applies to opening the connection; no limit is set here for
				// reading the body.
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

				HttpResponse res = client.execute(request);
				// The body is passed on as text whatever the HTTP status, so an error page reaches
				// the Handler as message 0 and is parsed there.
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
	 * Uses the same request pattern as MyDecideRunnable but posts the body as message 4.
	 */
	private class MyRunnable extends Thread {// 提交确认申请线程
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.hsy-campus.example/student_traderConfirmSave.action?tra.traderCustId="
								+ custId);

				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());

				Message msg = new Message();
				msg.what = 4;
				msg.obj = json;
				hander.sendMessage(msg);

			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

}
