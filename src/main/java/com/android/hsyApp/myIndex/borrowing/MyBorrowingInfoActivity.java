/*
 * Shows a paged list of the customer's borrowing records, with pull-to-refresh at both ends.
 * pageNo is shared by the UI thread and MyRunnable, which reads it when building each request.
 * Pulling down calls reset, which returns to page 1, clears the rows and fetches again. Pulling up
 * increments pageNo and fetches the next page. handler appends the parsed rows to listItem and
 * notifies the adapter, and on failure it rolls pageNo back.
 */
package com.android.hsyApp.myIndex.borrowing;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的借款信息
 * 
 */
public class MyBorrowingInfoActivity extends Activity {

	private InvInfoAdapter mAdapter;
	/**
	 * The adapter holds this same list: handler appends to it, reset clears it, and both run on
	 * the main thread.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * 1-based page number. It is incremented before a load-more and decremented again if that load
	 * fails.
	 */
	private int pageNo = 1;
	private PullToRefreshListView mPullRefreshListView;
	private String custId;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_borrowing_info);

		custId =  this.getSharedPreferences("hsy_parm", this.MODE_PRIVATE).getString("custId", "");
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);

		// The StrictMode policies only log disk, network and leaked-closeable violations
		// (penaltyLog); they do not stop the app.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedClosableObjects().penaltyLog()
				.build();
		StrictMode.setVmPolicy(vmpolicy);
		initPage();
		setClickListener();

	}

	/**
	 * 界面控件初始化方法
	 */
	private void initPage() {

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.borrow_Info_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		// The fetch starts before mAdapter exists. Its reply is handled on the main thread only
		// after onCreate returns, and by then the adapter is set.
		new MyRunnable().start();
		mAdapter = new InvInfoAdapter(this, listItem);
		mPullRefreshListView.setAdapter(mAdapter);
	}

	private void setClickListener() {

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				doFresh();
			}

		});
	}

	private void doFresh() {
		// 下拉刷新
		if (mPullRefreshListView.isHeaderShown()) {
			reset();
			
		} else {
			// 上滑加载更多
			pageNo++;
			new MyRunnable().start();
			mAdapter.notifyDataSetChanged();

		}
	}

	public void reset() {
		// pageNo is reset and the rows are cleared before fetching, so page 1 replaces the list
		// instead of being appended to it.
		pageNo = 1;
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
	}
	
	/** 获取服务器 数据 */
	public class MyRunnable extends Thread {
		public void run() {
			try {
				
				// 设置请求的路径
				HttpGet request = new HttpGet("http://www.lending.example/fnc_invest_fncFinancialQuery.action?p.pageNoMobile="+pageNo+"&p.pageSize=10&c.custId="+ custId + "&c.flag=2" + "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();

				// 设置请求超时10秒钟
				client.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				// 用client对象来执行请求
				HttpResponse res = client.execute(request);
				// 解析请求的数据
				String json = EntityUtils.toString(res.getEntity());

				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);

			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}  finally {
				// Runs after either outcome; the dialog is shown only once, in onCreate.
				progressDialog.dismiss();
			}
		}
	}
	
	/** 消息处理器 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// A body of "-1" appends nothing, but the adapter is still notified and the
				// refresh indicator still finishes.
				if (!msg.obj.toString().equals("-1")) {
					JSONArray array;
					try {
						array = new JSONArray(msg.obj.toString());
						
						
						// Each element is an inner array read by position: 0 number (in
						// parentheses), 1 dateFlag, 2 amount, 4 remark, 5 date, 7 type.
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("dateFlag", array.getJSONArray(i).get(1));
							map.put("date", array.getJSONArray(i).get(5));
							map.put("number", "(" + array.getJSONArray(i).get(0)+")");
							map.put("sz", "￥" +PublicClass.changeNum(array.getJSONArray(i).get(2).toString()));
			
							// Keeps only the text before the first ':'. For example, "abc:def"
							// becomes "abc", and text with no colon is kept whole.
							map.put("remark", array.getJSONArray(i).get(4)
									.toString().split(":")[0]);
							map.put("type", array.getJSONArray(i).get(7).toString());
							
							listItem.add(map);
						}

						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				mAdapter.notifyDataSetChanged();
				// Called on both branches so the pull indicator never stays spinning.
				mPullRefreshListView.onRefreshComplete();
				
				break;
			case 1:
				// Undoes the load-more increment, for example 3 back to 2; page 1 is never lowered
				// below 1.
				if (pageNo > 1) pageNo--;
				mAdapter.notifyDataSetChanged();
				Toast.makeText(MyBorrowingInfoActivity.this, "服务器连接超时",
						1000).show();
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}

	};
	
	
}
