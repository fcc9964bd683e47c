/*
 * Lists the customer's recharge records page by page, with pull-to-refresh at both ends. `pageNo`
 * is shared between the UI thread and each `MyRunnable`. Pulling down resets to page 1 and clears
 * the list, while pulling up increments the page and appends the next one. Each worker turns the
 * JSON reply into row maps and posts them to `hander`, which appends them and ends the refresh. On
 * failure the handler rolls the page number back. The progress dialog opened in onCreate is
 * dismissed in every worker's finally block.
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

public class RechargeInfoActivaty extends Activity {

	private String custId;
	/**
	 * This is a 1-based page index that `MyRunnable` reads when it builds the URL. It is raised
	 * before a load-more and lowered again when a request fails.
	 */
	private int pageNo = 1;
	private PullToRefreshListView mPullRefreshListView;
	private InvInfoAdapter mAdapter;
	/**
	 * The adapter displays this list directly, so the list changes only on the main thread, in the
	 * handler and in `reset`, followed by `notifyDataSetChanged`.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_info_activaty);
		SharedPreferences sharedPre = getSharedPreferences("hsy_parm", 0);
		custId = sharedPre.getString("custId", "");
		progressDialog = ProgressDialog.show(RechargeInfoActivaty.this,
				"请稍等", "正在获取数据...", true);
		// Both policies only log violations, so disk or network access on the main thread is
		// reported but does not crash.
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

	private Handler hander = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case 0:
				// Rows are appended; for a pull-down, `reset` has already emptied the list, so
				// page 1 replaces the old contents.
				listItem.addAll((ArrayList<HashMap<String, Object>>) m.obj);

				mAdapter.notifyDataSetChanged();

				mPullRefreshListView.onRefreshComplete();

				break;
			case 1:
				// This undoes the load-more increment so that the next pull-up asks for the same
				// page. For example, if page 3 fails, `pageNo` returns to 2 and the retry requests
				// 3 again. Page 1 is never lowered.
				if (pageNo > 1) pageNo--;
				mAdapter.notifyDataSetChanged();
				Toast.makeText(RechargeInfoActivaty.this, "服务器连接超时", 1000).show();
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		};
	};

	private void initPage() {

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.rec_Info_list);
		// `BOTH` enables pulling from the top and the bottom. `doFresh` tells the two apart.
		mPullRefreshListView.setMode(Mode.BOTH);
		// The worker may finish before the adapter is set. Its message is handled on the main
		// thread only after onCreate returns, by which time `mAdapter` is assigned.
		MyRunnable mr = new MyRunnable();
		mr.start();
		mAdapter = new InvInfoAdapter(RechargeInfoActivaty.this, listItem);
		mPullRefreshListView.setAdapter(mAdapter);
	}

	private void setClickListener() {
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						doFresh();
					}
				});
	}

	private void doFresh() {

		// A visible header means a pull-down, which triggers a full reload. Otherwise the footer
		// was pulled, and the next page is loaded.
		if (mPullRefreshListView.isHeaderShown()) {
			reset();
		} else {
			pageNo++;
			MyRunnable mr = new MyRunnable();
			mr.start();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 回到第一页
	 */
	public void reset() {
		pageNo = 1;
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		MyRunnable mr = new MyRunnable();
		mr.start();

	}

	public class MyRunnable extends Thread {
		public void run() {
			try {
				// The page size is fixed at 10 rows, and the current `pageNo` is read at the
				// moment the thread runs.
				HttpGet httpGet = new HttpGet(
						"http://www.wealth-platform.example/fnc_invest_fncFinancialQuery.action?p.pageNoMobile="
								+ pageNo
								+ "&p.pageSize=10&c.custId="
								+ custId
								+ "&c.flag=6&c.mobileType=android");
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse httpResponse;
				httpResponse = httpClient.execute(httpGet);
				String data = EntityUtils.toString(httpResponse.getEntity());
				ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
				// A body of "-1" means no records. An empty list is still posted so that the
				// refresh indicator completes.
				if (!data.equals("-1")) {
					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Each record is a JSON array read by position: 0 becomes "(n)", 1 is the
						// date flag, 2 is the amount formatted and prefixed with "￥", 4 is the
						// remark up to the first colon (so "abc:def" becomes "abc"), 5 is the date
						// and 7 is the type.
						map.put("dateFlag", array.getJSONArray(i).get(1));
						map.put("date", array.getJSONArray(i).get(5));
						map.put("number", "(" + array.getJSONArray(i).get(0)
								+ ")");
						map.put("sz", "￥"
								+ PublicClass.changeNum(array.getJSONArray(i)
										.get(2).toString()));
						map.put("remark",
								array.getJSONArray(i).get(4).toString()
										.split(":")[0]);
						map.put("type", array.getJSONArray(i).get(7).toString());
						items.add(map);
					}
				}

				hander.obtainMessage(0, items).sendToTarget();
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				// This runs after both success and failure. Later page loads call it again on a
				// dialog that is already dismissed.
				progressDialog.dismiss();
			}
		}
	}
}
