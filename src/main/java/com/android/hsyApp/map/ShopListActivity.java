/*
 * Loads shops from the service page by page, five rows per request, and shows them in a
 * pull-to-refresh list that can also open them on a map. onCreate reads the search name and starts
 * the first MyRunnable. Each run builds the request from pageNo and searchName and posts the
 * response to hander, which runs on the main thread and appends rows to listItem. Pulling down
 * calls reset to start over at page 1, and pulling up increments pageNo to fetch the next page; a
 * failed load steps pageNo back. The map button passes listItem to NearbyMapActivity.
 */
package com.android.hsyApp.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.ShopListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class ShopListActivity extends Activity {

	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private ShopListAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Shown in onCreate and dismissed in the finally block of every MyRunnable run.
	 */
	private ProgressDialog progressDialog;
	private String json;
	private long mExitTime;
	/**
	 * The 1-based page the next MyRunnable requests; it changes on the main thread in doFresh,
	 * reset and the failure branch of hander.
	 */
	private int pageNo = 1;
	/**
	 * onCreate replaces this with the "name" extra. If that extra is absent the value is null,
	 * trim throws in MyRunnable, and the run reports message 1.
	 */
	private String searchName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shop_list);

		// Network use on the main thread and leaked closable objects are logged only, without a
		// crash.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites()
						.detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedClosableObjects()
				.penaltyLog().build());
		initPage();

		searchName = getIntent().getStringExtra("name");

		setClickListener();

		progressDialog = ProgressDialog
				.show(this, "请稍等", "正在读取数据...", true);
		MyRunnable r = new MyRunnable();
		r.start();
	}

	private void initPage() {

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.shop_list);
		// BOTH enables pulling down and pulling up, which doFresh tells apart by whether the
		// header is showing.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mListView = mPullRefreshListView.getRefreshableView();
		mAdapter = new ShopListAdapter(this, listItem);
		mListView.setAdapter(mAdapter);
	}

	private void setClickListener() {

		findViewById(R.id.near_map).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// Sends every row loaded so far; ArrayList and HashMap are Serializable, so the
				// rows travel as the "data" extra.
				intent.putExtra("data", listItem);
				intent.setClass(ShopListActivity.this, NearbyMapActivity.class);
				startActivity(intent);
			}
		});

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ShopListActivity.this,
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
		// A shown header means a pull down, which restarts from page 1; otherwise it is a pull up,
		// which requests the next page and appends it.
		if (mPullRefreshListView.isHeaderShown()) {
			reset();
		} else {

			pageNo++;
			MyRunnable r = new MyRunnable();
			r.start();
			mAdapter.notifyDataSetChanged();
		}
	}

	public class MyRunnable extends Thread {
		@Override
		public void run() {

			HttpClient httpClient = new DefaultHttpClient();
			try {

				// The trimmed name is URL-encoded twice, so "a b" becomes "a+b" and then "a%2Bb"
				// in the query.
				String condition = URLEncoder.encode(URLEncoder
						.encode(searchName.trim()));
				// The latitude and longitude parameters are fixed values sent with every request,
				// whatever the device's position.
				HttpGet request = new HttpGet(
						"http://www.shop-service.example/"
								+ "student_getTraderMap.action?p.pageNoMobile="
								+ pageNo
								+ "&p.pageSize=5&tra.condition="
								+ condition
								+ "&tra.latitudes="
								+ 43.830894
								+ "&tra.longitudes=" + 125.319358
								+ "&c.mobileType=android");

				// Only the connect time is bounded, at 10 seconds.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				json = EntityUtils.toString(response.getEntity());

				android.os.Message msg = new android.os.Message();
				msg.what = 0;
				msg.obj = json;
				hander.sendMessage(msg);
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, so the dialog closes and the client's
				// connections are released either way.
				progressDialog.dismiss();
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	public void reset() {
		// Clears existing rows before the refetch, so page 1 replaces the list rather than being
		// appended.
		pageNo = 1;
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		MyRunnable r = new MyRunnable();
		r.start();
	}

	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				try {
					// Each element is an array of at least eight columns. Index 6 goes to placeLat
					// and index 5 to placeLong, the keys NearbyMapActivity reads as latitude and
					// longitude.
					JSONArray idArr = new JSONArray(msg.obj.toString());

					for (int i = 0; i < idArr.length(); i++) {

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("shopId", idArr.getJSONArray(i).get(0));
						map.put("shopName", idArr.getJSONArray(i).get(1));
						map.put("shopTel", idArr.getJSONArray(i).get(2));
						map.put("shopAddress", idArr.getJSONArray(i).get(3));

						map.put("placeLat", idArr.getJSONArray(i).get(6));
						map.put("placeLong", idArr.getJSONArray(i).get(5));
						map.put("shopImg", idArr.getJSONArray(i).get(4)
								.toString());
						map.put("shopLength", idArr.getJSONArray(i).get(7));

						listItem.add(map);
					}

					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Refresh is completed on success here and on failure in case 1.
				mPullRefreshListView.onRefreshComplete();
				break;
			case 1:
				// Undoes the increment from doFresh, so the next pull up asks for the same page
				// again; pageNo never drops below 1.
				if (pageNo > 1) pageNo--;
				Toast.makeText(ShopListActivity.this, "服务器连接超时", 1000).show();
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	};

}
