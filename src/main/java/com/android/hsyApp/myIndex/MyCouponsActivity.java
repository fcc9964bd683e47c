/*
 * Shows a paged list of coupons for the customer id saved in shared preferences, fetching ten rows
 * per page from a web service. Each fetch runs on a new background thread, which posts the raw
 * response text to a Handler created with the activity. The Handler parses each JSON row into a
 * map, appends it to the list the adapter shares and redraws the list. Pulling down, or resuming
 * the activity, clears the list and reloads page one; pulling up requests the next page.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.CouponsListAdapter;
import com.android.hsyApp.util.TestFragment;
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

public class MyCouponsActivity extends FragmentActivity {
	private String custId;
	private PullToRefreshListView mPullRefreshListView;
	private CouponsListAdapter mAdapter;
	/**
	 * The adapter is built on this same list, so clearing or appending to it and then calling
	 * notifyDataSetChanged is how the visible rows change.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog progressDialog;
	/**
	 * One-based page number sent as p.pageNoMobile; with a page size of ten, page 2 asks for rows
	 * 11 to 20.
	 */
	private int pageNo = 1;
	TestFragment frag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_coupons);
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"hsy_parm", Activity.MODE_PRIVATE);
		// Falls back to an empty string when no id was saved, and that value is still placed in
		// the request URL.
		custId = mySharedPreferences.getString("custId", "");
		// 进度弹出框
		progressDialog = ProgressDialog.show(MyCouponsActivity.this, "请稍等",
				"正在获取数据...", true);
		FragmentManager manager = getSupportFragmentManager();
		frag = new TestFragment();
		// The fragment is created before initPage because the adapter is handed frag.
		manager.beginTransaction().add(R.id.contentView, frag).commit();
		initPage();
		setClickListener();
	}
	// 页面刷新时
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so the first load happens here, and its fetch
		// dismisses the dialog shown in onCreate.
		reset();
		super.onResume();
	}
	// 页面初始化
	private void initPage() {

		// 优惠券列表
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.coupons_List);
		mPullRefreshListView.setMode(Mode.BOTH);
		mAdapter = new CouponsListAdapter(MyCouponsActivity.this, list,frag);
		mPullRefreshListView.setAdapter(mAdapter);
	}

	private void setClickListener() {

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
		// The header shows for a pull-down from the top, which reloads from page one; otherwise
		// the pull-up footer is showing and the next page is appended.
		if (mPullRefreshListView.isHeaderShown()) {
			reset();
		} else {
			// For example, after page 1 has loaded, pageNo becomes 2; if that request fails, case
			// 1 sets it back to 1.
			pageNo = pageNo + 1;
			new MyRunnable().start();
			mAdapter.notifyDataSetChanged();

		}
	}

	public void reset() {
		pageNo = 1;
		list.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
	}

	public class MyRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.service.example/"
						+ "fnc_ticketList.action?p.pageNoMobile=" + pageNo
						+ "&p.pageSize=10&c.activityType=1" + "&c.custId="
						+ custId+"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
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
				// Runs after every fetch, whether it succeeded or failed.
				progressDialog.dismiss();
			}
		}
	}

	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0: // 获取优惠券
				try {

					// A body of "-1" adds no rows, but the adapter is still notified and the
					// refresh indicator is cleared below.
					if (!msg.obj.toString().equals("-1")) {

						// Each element must be an array holding at least eight values in this
						// fixed order. A bad row throws and stops parsing, but rows already added
						// stay in the list.
						JSONArray array = new JSONArray(msg.obj.toString());
						for (int i = 0; i < array.length(); i++) {

							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("coupId", array.getJSONArray(i).get(0)
									.toString());
							map.put("coupType", array.getJSONArray(i).get(1)
									.toString());
							map.put("coupNum", array.getJSONArray(i).get(2)
									.toString());
							map.put("coupDate", array.getJSONArray(i).get(3)
									.toString());
							map.put("coupDateEnd", array.getJSONArray(i).get(4)
									.toString());
							map.put("coupState", array.getJSONArray(i).get(5)
									.toString());
							map.put("coupMsg", array.getJSONArray(i).get(6)
									.toString());
							map.put("coupName", array.getJSONArray(i).get(7)
									.toString());

							list.add(map);
						}

					}
				} catch (Exception e) {

					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			case 1:
				// Undoes the increment from a pull-up, so the next pull-up asks for the same page
				// again; page 1 is never lowered.
				if (pageNo > 1) pageNo--;
				Toast.makeText(MyCouponsActivity.this, "服务器连接超时", 1000).show();
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
}
