/*
 * Shows a paged project list in a pull-to-refresh view. Each load runs MyRunnable, which requests
 * page `pageNo` (size 10) and posts the raw JSON string to `hander`. The handler parses it on the
 * UI thread, appends rows to `listItem` and ends the refresh animation. Pulling down calls reset,
 * which empties the list and reloads page 1. Pulling up increments `pageNo` and appends the next
 * page. A failed load undoes that increment, so the next pull-up retries the same page.
 */
package com.android.hsyApp.prjIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.TransferAdapter;
import com.android.hsyApp.util.SysApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class TransferActivity extends Activity {
	private TransferAdapter mAdapter;// 下拉上拉listview adapter
	private PullToRefreshListView mPullRefreshListView;// 下拉上拉listview
	private ListView mListView;// listview
	/**
	 * Backing list shared with the adapter; only the handler appends to it and only reset clears
	 * it.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);
		// Violations are only logged (penaltyLog), so network or disk access on the main thread
		// does not crash the app.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedClosableObjects()
				.penaltyLog().build());
		
		initPage();
		setClickListener();

		// Uses the parent activity as the dialog's context; MyRunnable dismisses the dialog in
		// finally.
		progressDialog = ProgressDialog.show(TransferActivity.this.getParent(),
				"请稍等", "正在读取数据...", true);
		new MyRunnable().start();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 初始化界面
	private void initPage() {
		setContentView(R.layout.activity_transfer);

		// 显示投资列表
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.Transfer_index_List);
		// BOTH enables the pull-down header and the pull-up footer; doFresh tells them apart.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();

		mAdapter = new TransferAdapter(this, listItem);
		mListView.setAdapter(mAdapter);
	}

	private void setClickListener() {
		// 上下拉列表事件处理
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								TransferActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"最后更新时间:" + label);
						doFresh();
					}
				});
	}

	private void doFresh() {
		// A visible header means pull-down, so reset; otherwise it is a pull-up, e.g. pageNo 1
		// becomes 2 and the request asks for p.pageNoMobile=2.
		if (mPullRefreshListView.isHeaderShown()) {
			reset();
		} else {
			pageNo += 1;
			new MyRunnable().start();
			// This runs before the new page arrives; the appended rows are shown by the notify
			// call in the handler.
			mAdapter.notifyDataSetChanged();
		}
	}

	// 当前页码
	int pageNo = 1;

	public void reset() {
		pageNo = 1;
		// 加载数据
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the hint; a second press
			// within 2000 ms exits through SysApplication.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				SysApplication.getInstance().exit();
			}
			// Consumes the back key so the activity does not finish on its own.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private long mExitTime;

	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// msg.obj holds the raw response string sent by MyRunnable.
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					// 最后一个元素不是列表项
					for (int i = 0; i < jsonArray.length() - 1; i++) {
						new HashMap<String, Object>();
						// This local shadows the field; the add below qualifies the field with
						// TransferActivity.this.
						HashMap<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("prj_id", jsonArray.getJSONArray(i).get(1));
						listItem.put("investId", jsonArray.getJSONArray(i).get(13));
						listItem.put("batchId", jsonArray.getJSONArray(i).get(19));
						listItem.put("prj_id", jsonArray.getJSONArray(i).get(1));
						listItem.put("prj_name", jsonArray.getJSONArray(i).get(2));
						listItem.put("guar_type", jsonArray.getJSONArray(i).get(4));
						listItem.put("status", jsonArray.getJSONArray(i).get(16));
						listItem.put("rate", jsonArray.getJSONArray(i).get(5));
						listItem.put("transfer_date", jsonArray.getJSONArray(i).get(15));
						listItem.put("com_name", jsonArray.getJSONArray(i).get(11));
						listItem.put("loan_amount", jsonArray.getJSONArray(i).get(6));
						listItem.put("months", jsonArray.getJSONArray(i).get(8));
						listItem.put("percent", jsonArray.getJSONArray(i).get(12));
						listItem.put("inv_status", jsonArray.getJSONArray(i).get(17));
						listItem.put("rate_plus", jsonArray.getJSONArray(i).get(23));
						listItem.put("days", jsonArray.getJSONArray(i).get(24));
						TransferActivity.this.listItem.add(listItem);
					}

					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Hides the header or footer spinner; case 1 does the same, so both outcomes end
				// the animation.
				mPullRefreshListView.onRefreshComplete();

				break;

			case 1:
				// Undoes doFresh's increment so the next pull-up requests the same page; pageNo
				// never drops below 1.
				if (pageNo > 1) pageNo -= 1;
				Toast.makeText(TransferActivity.this, "服务器连接超时", 1000).show();
				mPullRefreshListView.onRefreshComplete();
				break;

			}
		}
	};

	public class MyRunnable extends Thread {
		public void run() {
			try {
				// 从服务器获取项目列表
				String uriAPI = "http://www.p2p-lending.example/project_showAllPrjList.action?p.pageNoMobile="+pageNo+"&p.pageSize=10&c.type=2&c.mobileType=android";
				HttpGet request = new HttpGet(uriAPI);
				HttpClient hc = new DefaultHttpClient();
				// 设置超时
				HttpParams params = hc.getParams();
				params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
						10 * 1000);
				HttpResponse res = hc.execute(request);
				String jsonStr = EntityUtils.toString(res.getEntity());

				Message msg = new Message();
				msg.what = 0;
				msg.obj = jsonStr;
				hander.sendMessage(msg);

			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				// Runs after both success and failure, so the initial dialog is closed.
				progressDialog.dismiss();
			}
		}
	}
}
