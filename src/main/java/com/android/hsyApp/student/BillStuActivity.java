/*
 * Shows a paged list of one customer's bills, fetched as JSON over HTTP, with pull-to-refresh in
 * both directions. onCreate reads custId from shared preferences and limit from the intent, wires
 * the views, and onResume then calls reset to load page 1. Pulling down also resets, while pulling
 * up advances pageNo and starts another MyRunnable thread. Each thread posts the response body
 * (what 0) or a failure (what 1) to the handler, which parses the rows into listItem, the list
 * shared with mAdapter, on the main thread.
 */
package com.android.hsyApp.student;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.MyBilllLisStutAdapter;
import com.android.hsyApp.adapter.MyBilllNameListAdapter;
import com.android.hsyApp.util.PublicClass;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class BillStuActivity extends Activity {
	private static final String[] BLOOD_TYPES = { "A型", "B型", "O型", "AB型", "其他" };

	private PullToRefreshListView mPullRefreshListView;// 自定义的listview下拉刷新
	private MyBilllLisStutAdapter mAdapter;
	private MyBilllNameListAdapter namemAdapter;
	/**
	 * Rows appended by the handler and emptied by reset; mAdapter reads this same list.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();// 用于填充listview的列表容器
	/**
	 * Backs the name list; only message 4 refills it.
	 */
	private ArrayList<HashMap<String, Object>> listItemName = new ArrayList<HashMap<String, Object>>();// 用于填充listview的列表容器

	private String custId;
	private ListView listView;
	private ProgressDialog progressDialog;
	/**
	 * One-based page number; a failed load rolls back a pull-up increment.
	 */
	private int pageNo = 1;
	/**
	 * Copied into every parsed row under key "11".
	 */
	private String limit;
	private TextView nameTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bill_stu);
		SharedPreferences sp = getSharedPreferences("hsy_parm", 0);// 得到hsy_parm存储空间
		custId = sp.getString("custId", "");// 获得custId参数
		limit = getIntent().getStringExtra("limit");
		// Closed in MyRunnable's finally block, so the first load hides it whether it succeeds or
		// fails.
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);

		// penaltyLog only logs disk and network access on this thread; it does not stop the app.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedClosableObjects().penaltyLog().build();
		StrictMode.setVmPolicy(vmPolicy);

		nameTextView = (TextView) this.findViewById(R.id.list_id_stu);
		nameTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				tv.getText();
				listView = (ListView) findViewById(R.id.bill_list_name_stu);
				listView.setVisibility(View.VISIBLE);
			}
		});

		// initPage must run first: it creates mPullRefreshListView and mAdapter, which
		// setClickListener and the reset in onResume both use.
		initPage();
		setClickListener();
	}

	// 初始化控件自定义的listview数据加载部分在这里
	private void initPage() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.bill_my_list_stu);
		listView = (ListView) findViewById(R.id.bill_list_name_stu);
		// BOTH enables pulling down and pulling up; doFresh tells them apart.
		mPullRefreshListView.setMode(Mode.BOTH);
		// 设置适配器加载数据
		mAdapter = new MyBilllLisStutAdapter(this, listItem, custId);
		namemAdapter = new MyBilllNameListAdapter(this, listItemName, nameTextView, listView);
		mPullRefreshListView.setAdapter(mAdapter);
		listView.setAdapter(namemAdapter);
	}

	private void setClickListener() {
		// listview刷新
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				doFresh();
			}
		});
	}

	@Override
	protected void onResume() {
		// Every resume, including the first display after onCreate, reloads from page 1.
		reset();
		super.onResume();
	}

	private void doFresh() {
		// The header shows only when pulling down from the top.
		if (mPullRefreshListView.isHeaderShown()) {// 判断下拉还是上拉
			reset();
		} else {// 否则是执行上拉操作
			// After page 1, a pull-up sends p.pageNoMobile=2 and appends its rows below the
			// existing ones.
			pageNo++;// 页数自加1
			new MyRunnable().start();
			mAdapter.notifyDataSetChanged();
		}
	}

	// 重置页数并重新加载账单数据
	private void reset() {
		pageNo = 1;
		// Cleared before fetching so page 1 replaces the old rows instead of adding to them.
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
	}

	/**
	 * A new thread is started for each load, and it reads pageNo when it runs.
	 */
	private class MyRunnable extends Thread {
		@Override
		public void run() {
			String url;
			try {
				url = "http://www.billing.example/student_getBill.action?p.pageNoMobile=" + pageNo + "&p.pageSize=15" + "&tra.custId=" + custId + "&tra.custType=1&c.mobileType=android";
				HttpGet httpRequest = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient(); // 生成HttpClient对象并获得HTTP连接
				// The 10000 ms connection timeout surfaces as an exception, which is sent as
				// message 1.
				httpclient.getParams().setParameter("http.connection.timeout", 10000); // 设置连接超时时间为10秒
				HttpResponse httpResponse = httpclient.execute(httpRequest); // 发出请求并等待接收响应

				// 获取JSON数据
				String json = EntityUtils.toString(httpResponse.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);// 发送消息
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				// Runs after success and after failure alike.
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Built during field initialisation, so it is bound to the main looper and its list changes
	 * run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONArray jsonArray;
			switch (msg.what) {
			case 0: {
				// A body of "-1" appends nothing, but the refresh is still completed below.
				if (!msg.obj.toString().equals("-1")) {
					try {
						// Expects an array of arrays; each inner array's fixed positions map to
						// string keys.
						jsonArray = new JSONArray(msg.obj.toString());// 解析JSON数组对象
						HashMap<String, Object> map;
						for (int i = 0; i < jsonArray.length(); i++) {
							map = new HashMap<String, Object>();
							map.put("0", jsonArray.getJSONArray(i).get(6));
							// If index 12 holds x, key "1" stores "(x)".
							map.put("1", "(" + jsonArray.getJSONArray(i).get(12) + ")");
							map.put("2", PublicClass.changeNum(jsonArray.getJSONArray(i).get(2).toString()));
							map.put("3", jsonArray.getJSONArray(i).get(3));
							map.put("4", jsonArray.getJSONArray(i).get(4));
							map.put("7", jsonArray.getJSONArray(i).get(7));
							map.put("8", jsonArray.getJSONArray(i).get(8));
							map.put("9", jsonArray.getJSONArray(i).get(9));
							map.put("10", jsonArray.getJSONArray(i).get(10));
							map.put("11", limit);
							listItem.add(map);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						// Rows added before the failing row stay in listItem.
						Toast.makeText(BillStuActivity.this, "服务器连接超时", 1000).show();
						e.printStackTrace();
					}
				}
				// Runs after parsing either way, to end the pull indicator.
				mPullRefreshListView.onRefreshComplete();// 自定义的listview刷新完毕操作
				break;
			}
			case 1: {
				// pageNo never drops below 1, so the next pull-up requests the same page again.
				if (pageNo > 1) pageNo--;
				mAdapter.notifyDataSetChanged();
				Toast.makeText(BillStuActivity.this, "服务器连接超时", 1000).show();
				mPullRefreshListView.onRefreshComplete();// 自定义的listview刷新完毕操作
				break;
			}
			case 4: {
				listItemName.clear();
				try {
					jsonArray = new JSONArray(msg.obj.toString());// 解析JSON数组对象
					HashMap<String, Object> map;
					// Adds five fixed entries, but only if msg.obj parsed as a JSON array.
					for (int i = 0; i < 5; i++) {
						map = new HashMap<String, Object>();
						map.put("0", "张三");
						listItemName.add(map);
					}
					namemAdapter.notifyDataSetChanged();
				} catch (JSONException e1) {
					Toast.makeText(BillStuActivity.this, "服务器连接超时", 1000).show();
					e1.printStackTrace();
				}
			}
				break;
			}
		};
	};

}
