/*
 * Paged history list for the stored customer, shown in a pull-to-refresh list. onCreate opens a
 * progress dialog, sets StrictMode logging policies, then initPage starts the first MyRunnable
 * fetch and binds InvInfoAdapter to listItem. Each MyRunnable builds a page of row maps from the
 * JSON reply on its own thread and posts them to hander, which appends them on the main thread.
 * Pulling down resets to page 1, pulling up asks for the next page, and pageNo is rolled back when
 * a fetch fails.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.InvInfoAdapter;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * 所有班车充值出金记录显示Activity
 *
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SybInfoActivity extends Activity {

	private String custId;
	private PullToRefreshListView mPullRefreshListView;
	// Backing list shared with the adapter; it is changed only on the main thread, by hander and
	// by reset.
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private InvInfoAdapter mAdapter;
	// One-based page sent as p.pageNoMobile; doFresh increments it before a load-more fetch.
	private int pageNo = 1;
	private ProgressDialog progressDialog;

	private Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				// Appends the rows built off-thread; an empty list just ends the refresh.
				listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			case 1:
				// Undoes the increment from a failed load-more so the next pull retries the same
				// page; page 1 is never lowered.
				if (pageNo > 1) pageNo--;
				mAdapter.notifyDataSetChanged();
				Toast.makeText(SybInfoActivity.this, "服务器连接超时", 1000).show();
				mPullRefreshListView.onRefreshComplete();
				break;
			}
			;
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_syb_info);
		SharedPreferences sharedPreferences = getSharedPreferences("hsy_parm",
				MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		// Dismissed in MyRunnable's finally, so it closes when the first fetch ends, whether or
		// not it succeeded.
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		// These policies only log disk, network and leaked-closeable violations; nothing is
		// blocked.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedClosableObjects()
				.penaltyLog().build();
		StrictMode.setVmPolicy(vmpolicy);
		initPage();
		setClickListener();
	}

	// 页面初始化
	private void initPage() {
		// 初始化可刷新ListView
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.syb_Info_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		// The fetch starts before mAdapter exists, but its reply is handled on the main thread
		// after onCreate returns, so the adapter is set by then.
		MyRunnable mr = new MyRunnable();
		mr.start();
		// 初始化adapter
		mAdapter = new InvInfoAdapter(this, listItem);
		// 填充ListView
		mPullRefreshListView.setAdapter(mAdapter);

	}

	// 设置监听事件
	private void setClickListener() {

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						doFresh();
					}
				});
	}

	/**
	 * 功能：列表加载信息
	 */
	private void doFresh() {
		// A shown header means a pull-down, which restarts from page 1; otherwise it is a pull-up
		// that loads the next page.
		if (mPullRefreshListView.isHeaderShown()) {
			reset();
		} else {
			pageNo++;
			new MyRunnable().start();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 功能：设置listview刷新
	 */
	public void reset() {
		// Clears the rows first so the new page 1 replaces the old list instead of following it.
		pageNo = 1;
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
	}

	public class MyRunnable extends Thread {

		public void run() {

			try {
				HttpGet request = new HttpGet(
						"http://www.finance-portal.example/fnc_invest_fncFinancialQuery.action?"
								+ "p.pageNoMobile=" + pageNo
								+ "&p.pageSize=10&c.custId=" + custId
								+ "&c.flag=4" + "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
				// A reply ending in "-1" yields no rows, but the empty list is still posted so the
				// refresh indicator closes.
				if (!json.endsWith("-1")) {
					JSONArray array = new JSONArray(json);
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Each element is an array: index 0 is the number shown in parentheses, 1
						// the date flag, 2 the amount formatted and prefixed with ￥, 4 the remark
						// cut at the first ":" (e.g. "A:B" gives "A"), 5 the date.
						map.put("dateFlag", array.getJSONArray(i).get(1));
						map.put("date", array.getJSONArray(i).get(5));
						map.put("number", "("
								+ array.getJSONArray(i).get(0) + ")");
						map.put("sz", "￥"
								+ PublicClass.changeNum(array.getJSONArray(i)
										.get(2).toString()));
						map.put("remark", array.getJSONArray(i).get(4)
								.toString().split(":")[0]);
						items.add(map);
					}
				}
				hander.obtainMessage(0, items).sendToTarget();
			} catch (Exception e) {
				// Network and JSON errors both post 1, which rolls back the page.
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}

}
