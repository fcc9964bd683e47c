/*
 * Shows a customer's investment records as a paged pull-to-refresh list loaded from a server.
 * onCreate reads the stored custId, shows a progress dialog, and then calls initPage, which starts
 * the page-1 fetch and binds the adapter to listItem. Pulling down reloads from page 1, and
 * pulling up fetches the next page. Each fetch thread posts its result to handler on the main
 * thread, which parses the rows into listItem and closes the refresh indicator. A failed request
 * makes handler roll pageNo back.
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class InvInfoActivity extends Activity{
	
	private PullToRefreshListView mPullRefreshListView;
	private InvInfoAdapter mAdapter ;
	/**
	 * Backing list shared with the adapter; handler appends each page's rows and only reset clears
	 * it, so pages accumulate in arrival order.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
	/**
	 * One-based page sent as p.pageNoMobile; raised by load-more and lowered again on failure.
	 */
	private int pageNo = 1;
	private ProgressDialog progressDialog;
	private String custId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_inv_info);
		SharedPreferences sharedPreferences = getSharedPreferences("hsy_parm", MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		// Both policies use penaltyLog only, so main-thread disk or network use and leaked
		// closables are logged rather than stopping the app.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
        .detectDiskWrites()
        .detectNetwork()
        .penaltyLog()
        .build());
StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
        .detectLeakedClosableObjects()
        .penaltyLog()
        .build());
		// initPage must run first, because setClickListener attaches to the list view that
		// initPage looks up.
		initPage();
		setClickListener();
	}
	
	//初始化默认列表内容
	private void initPage(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.inv_Info_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		// The thread can start before the adapter is set, because its result is handled on the
		// main thread only after onCreate returns.
		MyRunnable mr = new MyRunnable();
		mr.start();
		mAdapter = new InvInfoAdapter(InvInfoActivity.this,listItem);
		mPullRefreshListView.setAdapter(mAdapter);
	}
	
	//设置各种监听
	private void setClickListener(){
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				doFresh();
			}
		});
	}
	
	//刷新列表数据
	private void doFresh(){
		// A shown header means the user pulled down from the top, which triggers a full reload;
		// otherwise the user pulled up for the next page.
		if(mPullRefreshListView.isHeaderShown()){
			reset();
		}else{
			pageNo ++;
			new MyRunnable().start();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	//重新加载数据
	private void reset(){
		pageNo = 1;
		// Clearing before the fetch keeps old rows from mixing with the fresh page 1.
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
	}
	
	//获取数据函数
	private class MyRunnable extends Thread{
		public void run(){
			HttpClient  client = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet(
						"http://www.service-host.example/fnc_invest_fncFinancialQuery.action?" +
						"p.pageNoMobile=" + pageNo +"&p.pageSize=10&c.custId=" +
						custId + "&c.flag=1&c.mobileType=android"
						);
				// Connection timeout of 10000 ms; any exception, including a timeout, ends in
				// message 1.
				client.getParams().setParameter("http.connection.timeout", 10000);
				HttpResponse response;
				response = client.execute(request);
				String returnStr = EntityUtils.toString(response.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = returnStr;
				// The body is posted as what=0 so parsing and list changes happen on the handler's
				// main thread.
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}finally{
				// Runs on success and on failure, so the dialog from onCreate is always closed
				// after the first fetch.
				client.getConnectionManager().shutdown();
				progressDialog.dismiss();
			}
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A body of "-1" adds no rows, but the refresh indicator below is still closed.
				if(!msg.obj.toString().equals("-1")){
					try {
						JSONArray ja = new JSONArray(msg.obj.toString());
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Each element is an inner array: 0 is wrapped in parentheses, 2
							// becomes a yen amount via changeNum, and 4 is cut at its first colon
							// (for example "abc:def" gives "abc").
							map.put("dateFlag", ja.getJSONArray(i).get(1));
							map.put("date", ja.getJSONArray(i).get(5));
							map.put("number", "(" + ja.getJSONArray(i).get(0) + ")");
							map.put("sz", "￥" + PublicClass.changeNum(ja.getJSONArray(i).get(2).toString()));
							map.put("remark", ja.getJSONArray(i).get(4).toString().split(":")[0]);
							map.put("type", ja.getJSONArray(i).get(7).toString());
							listItem.add(map);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mPullRefreshListView.onRefreshComplete();
				break;
			case 1:
				// Example: if load-more to page 3 fails, pageNo drops back to 2, so the next pull
				// retries page 3; it never goes below 1.
				if(pageNo > 1) pageNo --;
				mAdapter.notifyDataSetChanged();
				Toast.makeText(InvInfoActivity.this, "服务器连接超时", 1000).show();
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
}
