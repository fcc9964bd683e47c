/*
 * Shows the stored customer's points orders as a pull-to-refresh list, loaded ten rows per page
 * from the server. Each load runs on a new MyRunnable thread. The thread does the HTTP GET and
 * posts the body to its handler, which parses the JSON rows into listItem, the list the adapter
 * displays. Pulling down reloads page one and pulling up appends the next page. pageNo is read
 * both when the URL is built and when rows are numbered.
 */
package com.android.hsyApp.Integral;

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
import com.android.hsyApp.adapter.InvDealAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class IntDealActivity extends Activity  {

	private PullToRefreshListView mPullRefreshListView;
	private InvDealAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private String custId;
	private ProgressDialog progressDialog;
	/**
	 * One-based; the failure case rolls it back so that a later pull-up asks for the same page
	 * again.
	 */
	private int pageNo = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_int_deal);
		SharedPreferences sharedPreferences = getSharedPreferences("hsy_parm",
				Activity.MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		progressDialog = ProgressDialog.show(IntDealActivity.this, "请稍等",
				"正在获取数据...", true);
		// Both policies only log, so disk or network access on the main thread is reported, not
		// blocked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedClosableObjects()
				.penaltyLog().build());
		initPage();
		setClickListener();
	}
	
	private void initPage(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.rec_Info_list);
		// BOTH allows pulling down at the top and pulling up at the bottom; doFresh tells the two
		// apart.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 数据列表
		MyRunnable mr = new MyRunnable();
		mr.start();
		mAdapter = new InvDealAdapter(IntDealActivity.this, listItem);
		mPullRefreshListView.setAdapter(mAdapter);
	}
	
	private void setClickListener() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						doFresh();
					}
				});
	}

	private void doFresh() {
		// A shown header means a pull-down, which restarts at page one; otherwise the footer was
		// pulled and the next page is appended.
		if (mPullRefreshListView.isHeaderShown()) {
			reset();
		} else {
			pageNo++;
			MyRunnable mr = new MyRunnable();
			mr.start();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void reset() {
		pageNo = 1;
		// Cleared first so that the reloaded page one replaces the old rows instead of following
		// them.
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		MyRunnable mr = new MyRunnable();
		mr.start();
	}
	
	/**
	 * Each instance is built on the UI thread, so its hander binds to the main looper and
	 * handleMessage can touch the views.
	 */
	public class MyRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.app-server.example/integral_orderList.action?p.pageNoMobile="+pageNo+"&p.pageSize=10&c.custId=" + custId + "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				// A body of -1 becomes an empty array, so the success path still ends the refresh
				// while adding no rows.
				if (!json.equals("-1")) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = json;
					hander.sendMessage(msg);
				} else {
					hander.sendMessage(hander.obtainMessage(0, "[]"));
				}
			} catch (ClientProtocolException e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} catch (IOException e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}

		private Handler hander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try {
						JSONArray array = new JSONArray(msg.obj.toString());
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Numbers rows across pages using the page size of 10 from the URL: on
							// page 3, i = 0 gives id 21.
							map.put("id", i + 1 + (pageNo - 1) * 10);
							map.put("name", array.getJSONArray(i).get(0));
							map.put("payed", array.getJSONArray(i).get(1));
							map.put("number", array.getJSONArray(i).get(2));
							map.put("total", array.getJSONArray(i).get(3).toString());
							listItem.add(map);
						}
					} catch (Exception e) {
						// A parse failure goes to case 1, which also rolls back pageNo.
						hander.sendEmptyMessage(1);
						e.printStackTrace();
					} finally {
						progressDialog.dismiss();
					}
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					break;
				case 1:
					if (pageNo > 1) pageNo--;
					progressDialog.dismiss();
					mAdapter.notifyDataSetChanged();
					Toast.makeText(IntDealActivity.this, "服务器连接超时", 1000).show();
					mPullRefreshListView.onRefreshComplete();
					break;
				default:
					break;
				}
			};
		};
	}
}
