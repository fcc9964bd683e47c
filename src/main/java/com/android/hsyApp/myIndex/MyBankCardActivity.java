/*
 * Shows the signed-in customer's bank cards in two lists, fast-payment cards and a swipeable list
 * of ordinary cards, and links to card binding, withdrawal, recharge and a support call. onCreate
 * reads the login name, password and customer id from the "hsy_parm" preferences, wires the
 * buttons and adapters, then starts a background check for a bound card. Each onResume empties
 * both lists and starts a background fetch of the card list. Both worker threads report back only
 * through the Handler: message 0 carries the parsed lists, 1 reports any network or parse
 * exception, and 2 opens the bank-info screen.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.BankMsgActivity;
import com.android.hsyApp.R;
import com.android.hsyApp.adapter.MyBankAdapter;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.SwipeListView;
import com.android.hsyApp.web.WebUsualActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class MyBankCardActivity extends Activity {

	/**
	 * Static reference to the most recently created instance, set in onCreate so other code can
	 * reach this activity.
	 */
	public static MyBankCardActivity myBankCardActivity = null;
	private SwipeListView bankUsualList;
	private ListView bankFastList;
	private TextView bandBank; // 绑定银行卡按钮
	/**
	 * Becomes 1 once MyRunnable parses any card whose flag is "1", and nothing here resets it, so
	 * it stays 1 for this instance's lifetime; usualFlag follows the same rule for the other
	 * cards.
	 */
	private int fastFlag = 0;
	private int usualFlag = 0;
	private MyBankAdapter mFastAdapter;
	private MyBankAdapter mUsualAdapter;
	private String loginId;
	private String psw;
	private String custId;
	private ProgressDialog progressDialog;
	public String bankIndex;

	private ArrayList<HashMap<String, Object>> listFastItem = new ArrayList<HashMap<String, Object>>();

	private ArrayList<HashMap<String, Object>> listUsualItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Reassigned by MyRunnable for every parsed card, so each list entry gets its own map.
	 */
	private HashMap<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_bank);
		myBankCardActivity = this;
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"hsy_parm", Activity.MODE_PRIVATE);
		loginId = mySharedPreferences.getString("userName", "");
		psw = mySharedPreferences.getString("psw", "");
		custId = mySharedPreferences.getString("custId", "");
		// 进度弹出框
		progressDialog = ProgressDialog.show(MyBankCardActivity.this, "请稍等",
				"正在获取数据...", true);

		bandBank = (TextView) findViewById(R.id.mention_bind_bank);
		// 客服电话按钮
		findViewById(R.id.call_phone).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(MyBankCardActivity.this);
					}
				});
		// 绑定银行卡
		bandBank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("webTitle", "绑定银行卡");
				// The web page receives the login id, password and customer id from preferences as
				// query parameters; WebUsualActivity gets the URL and the page title as extras.
				intent.putExtra("webUrl", "http://www.service.example/"
						+ "n_fnc_bankAddLoadingMobile.action?cust.loginId="
						+ loginId + "&cust.password=" + psw + "&c.custId="
						+ custId + "&c.mobileType=android");
				intent.setClass(MyBankCardActivity.this, WebUsualActivity.class);
				startActivity(intent);
			}
		});
		bankFastList = (ListView) findViewById(R.id.bank_fast_list);
		bankUsualList = (SwipeListView) findViewById(R.id.bank_usual_List);
		// The same 160 is passed to mUsualAdapter below so the swiped-in right view and the row
		// layout agree on width.
		bankUsualList.setRightViewWidth(160);

		// The fast list is a plain ListView, so its adapter uses the constructor without a
		// right-view width.
		mFastAdapter = new MyBankAdapter(MyBankCardActivity.this, listFastItem,
				custId);
		mUsualAdapter = new MyBankAdapter(MyBankCardActivity.this,
				listUsualItem, 160, custId);
		bankFastList.setAdapter(mFastAdapter);
		bankUsualList.setAdapter(mUsualAdapter);

		// 取现按钮事件
		findViewById(R.id.withdrawals).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("webTitle", "取现");
				intent.putExtra("webUrl", "http://www.service.example/"
						+ "fnc_showTakeMoney.action?c.custId="
						+ custId+"&cust.loginId="+loginId+"&cust.password="+psw+"&c.mobileType=android");
				intent
						.setClass(MyBankCardActivity.this, WebUsualActivity.class);
				startActivity(intent);
			}
		});
		// 充值按钮事件
		findViewById(R.id.recharge).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MyBankCardActivity.this, RechargeActivity.class);
				startActivity(intent);

			}
		});
		// 判断是否绑卡
		new IfBindCardRunnable().start();
	}

	// 页面刷新时
	@Override
	protected void onResume() {
		// Clearing before each fetch keeps the handler's addAll from duplicating rows on every
		// return to the screen, and the notify calls stop the views from showing stale rows
		// meanwhile.
		listFastItem.clear();
		listUsualItem.clear();
		mFastAdapter.notifyDataSetChanged();
		mUsualAdapter.notifyDataSetChanged();
		new MyRunnable().start();
		super.onResume();
	}

	private void showDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您确定要拨打电话吗");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// ACTION_CALL places the call directly instead of opening the dialer, which on
				// Android requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:400-000-0000");
				intent.setData(data);
				startActivity(intent);
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Downloads the card list as a JSON array with a 10-second connect timeout. Entries with flag
	 * "1" go to the fast list and all others to the ordinary list, each as a map of bankId,
	 * bankName and a card number masked by PublicClass.hidBankNum. For example, flags "1","0","0"
	 * yield one fast and two ordinary entries and set both flags to 1.
	 */
	public class MyRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.service.example/"
						+ "fnc_showBankListMobile.action?c.custId=" + custId);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());

				// The body must parse as a JSON array; any other body, a missing field or a
				// network error falls to the catch and becomes message 1.
				JSONArray array = new JSONArray(json);
				ArrayList<HashMap<String, Object>> fast = new ArrayList<HashMap<String, Object>>();
				ArrayList<HashMap<String, Object>> usual = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < array.length(); i++) {
					map = new HashMap<String, Object>();
					if (array.getJSONObject(i).get("flag").toString()
							.equals("1")) {
						map.put("bankId", array.getJSONObject(i).get("id"));
						map.put("cardNo", PublicClass.hidBankNum(array
								.getJSONObject(i).get("cardNo").toString())); // 处理银行卡号
						map.put("bankName", array.getJSONObject(i).get("bank"));
						fast.add(map);
						fastFlag = 1;
					} else {
						map.put("bankId", array.getJSONObject(i).get("id"));
						map.put("cardNo", PublicClass.hidBankNum(array
								.getJSONObject(i).get("cardNo").toString())); // 处理银行卡号
						map.put("bankName", array.getJSONObject(i).get("bank"));
						usual.add(map);
						usualFlag = 1;
					}
				}
				// The lists are built locally and handed over in an Object[], index 0 fast and
				// index 1 ordinary, so the adapter-backed lists are only touched on the main
				// thread.
				hander.obtainMessage(0, new Object[] { fast, usual }).sendToTarget();
			} catch (Exception e) {
				hander.sendEmptyMessage(1);			
				e.printStackTrace();
			} finally {
				// Runs on this worker thread after both success and failure, so the dialog never
				// stays up after the first fetch.
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views and adapters.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 列表只在主线程改动
				listFastItem.addAll((ArrayList<HashMap<String, Object>>) ((Object[]) msg.obj)[0]);
				listUsualItem.addAll((ArrayList<HashMap<String, Object>>) ((Object[]) msg.obj)[1]);
				// No fast card hides the whole fast section; otherwise the bind-card prompt is
				// hidden because a fast card already exists.
				if (fastFlag == 0) {
					findViewById(R.id.fast_lin).setVisibility(View.GONE);
				}else{
					findViewById(R.id.mention_bind_bank).setVisibility(View.GONE);
				}
				if (usualFlag == 0) {
					findViewById(R.id.usual_lin).setVisibility(View.GONE);
				}
				mFastAdapter.notifyDataSetChanged();
				mUsualAdapter.notifyDataSetChanged();
				break;

			case 1:
				// Either worker thread sends this for any exception, so it also covers bad JSON,
				// not only timeouts.
				Toast.makeText(MyBankCardActivity.this, "服务器连接超时", 1000).show();
				break;
			case 2:
				Intent intent = new Intent();
				intent.setClass(MyBankCardActivity.this, BankMsgActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Queries the server for a fast card; a null, empty or literal "0" body sends message 2 to
	 * open BankMsgActivity, any other body changes nothing, and an exception sends message 1. It
	 * never touches the progress dialog.
	 */
	public class IfBindCardRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.service.example/"
						+ "fnc_showFastBank.action?c.custId=" + custId+"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());

				// The body is compared as is, without trimming, so only an exact "0" or empty
				// string counts as having no fast card.
				if (json == null || json.equals("0") || json.equals("")) {
					hander.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				hander.sendEmptyMessage(1);			
				e.printStackTrace();
			}
		}
	}

}
