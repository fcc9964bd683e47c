/*
 * System notice list using the same paging as the history screen but without a customer id.
 * MyRunnable fetches 15 notices per page and posts the raw text, and handler parses it on the main
 * thread into id, name and date rows for SysMessageListAdapter. A pull-down clears and reloads
 * page 1, and a pull-up increments pageNo and fetches the next page. The progress dialog opened in
 * onCreate is dismissed in MyRunnable's finally block.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.SysMessageListAdapter;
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
import org.json.JSONException;

/**
 * 系统消息Activity
 * 
 */

@SuppressWarnings("rawtypes")
public class SysMsgActivity extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private SysMessageListAdapter mAdapter;
	private int pageNo = 1;
	private ProgressDialog progressDialog;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A reply of exactly "-1" adds nothing, but the refresh is still completed below.
				if (!msg.obj.toString().equals("-1")) {
					try {
						// Each element is an array read as id, name and date at indexes 0, 1 and
						// 2.
						JSONArray array = new JSONArray(msg.obj.toString());
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", array.getJSONArray(i).get(0)
									.toString());
							map.put("name", array.getJSONArray(i).get(1)
									.toString());
							map.put("date", array.getJSONArray(i).get(2)
									.toString());
							listItem.add(map);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Toast.makeText(SysMsgActivity.this, "服务器连接超时", 1000)
								.show();
						e.printStackTrace();
					}
				}
				mPullRefreshListView.onRefreshComplete();
				break;
			case 1:
				// Undoes the increment from a failed load-more so the next pull retries that page;
				// page 1 is never lowered.
				if (pageNo > 1) pageNo--;
				mAdapter.notifyDataSetChanged();
				Toast.makeText(SysMsgActivity.this, "服务器连接超时", 1000).show();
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
		setContentView(R.layout.activity_sys_msg);
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		initPage();
		setClickListener();
	}

	private void initPage() {
		// 初始化可刷新ListView
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.sys_message_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		// Started before mAdapter is created; the reply is handled on the main thread only after
		// onCreate returns, so the adapter exists by then.
		new MyRunnable().start();
		// 初始化adapter
		mAdapter = new SysMessageListAdapter(this, listItem);
		// 填充ListView
		mPullRefreshListView.setAdapter(mAdapter);
	}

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

	private void doFresh() {
		// A shown header means a pull-down, which restarts from page 1; otherwise the next page is
		// loaded.
		if (mPullRefreshListView.isHeaderShown()) {
			reset();
		} else {
			pageNo++;
			new MyRunnable().start();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void reset() {
		// Clearing first makes the reloaded page 1 replace the old rows.
		pageNo = 1;
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
	}

	private class MyRunnable extends Thread {
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.finance-portal.example/fnc_sysNoticeList.action?"
								+ "p.pageNoMobile=" + pageNo
								+ "&p.pageSize=15" + "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				// Runs after every fetch; the first one closes the dialog opened in onCreate.
				progressDialog.dismiss();
			}
		}
	}
}
