/*
 * Shows a paged, pull-to-refresh list of projects inside the tab host. onCreate shows a progress
 * dialog on the parent activity and starts MyRunnable to fetch page 1. Each fetch runs on its own
 * thread and posts the raw JSON to hander, which appends one map per project to listItem and
 * records countdown entries in timeList. Pulling down resets both lists and reloads page 1,
 * pulling up fetches the next page, and a failed fetch rolls pageNo back. Pressing back twice
 * within two seconds closes every activity registered with SysApplication.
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
import com.android.hsyApp.adapter.PrjListAdapter;
import com.android.hsyApp.util.SysApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 项目列表
 *
 */
@SuppressWarnings("deprecation")
public class PrjIndexActivity extends Activity {

	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	//存放网络请求到的临时信息
	private PrjListAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Integer>> timeList = new ArrayList<HashMap<String, Integer>>();

	//页码控制
	private int pageNo = 1;
	
	//进度框
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets SysApplication.exit finish this activity along with the others.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_prj_index);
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

		// getParent is used because this activity runs as tab content, so the dialog is shown on
		// the hosting activity.
		progressDialog = ProgressDialog.show(getParent(), "请稍等", "正在读取数据...", true);
		new MyRunnable().start();

		initPage();
		setClickListener();
	}

	//退出时的时间
	private long mExitTime;

	//对返回键进行监听
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 

		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			// The first press, or a press more than 2000 ms after the last, only shows a hint and
			// records the time. A second press within that window exits, and returning true
			// consumes the key either way.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show(); 
				mExitTime = System.currentTimeMillis();
			} else {
				//结束多个Activity
				SysApplication.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	} 

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//初始化页面
	private void initPage() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.prj_index_List);
		//设置PullToRefresh
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		mAdapter = new PrjListAdapter(PrjIndexActivity.this, listItem);
		mListView.setAdapter(mAdapter);
	}

	//设置键侦听器
	private void setClickListener() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(PrjIndexActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新最后更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);

				doFresh();
			}
		});
	}
	
	/**
	 * 刷出方法
	 */
	private void doFresh() {
		if (mPullRefreshListView.isHeaderShown()) {
			reset();
		} else{
			// The page is incremented before the thread starts because MyRunnable reads pageNo
			// when it builds the URL. If the fetch fails, hander undoes the increment.
			pageNo++;
			new MyRunnable().start();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 重置方法（重新获取数据）
	 */
	public void reset() {
		pageNo = 1;
		// Clearing both lists before the reload keeps rows and countdown positions from older
		// pages from mixing with page 1.
		listItem.clear();
		timeList.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
	}

	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//请求JSON列表，更新项目列表
			case 0:
				try {
					JSONArray array = new JSONArray(msg.obj.toString());
					//"i<array.length()-1"为去除JSON数组中的总数对象
					for (int i = 0; i < array.length() - 1; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("prj_id", array.getJSONArray(i).get(1));
						map.put("prj_name", array.getJSONArray(i).get(2));
						map.put("guar_type", array.getJSONArray(i).get(4));
						map.put("transfer_date", array.getJSONArray(i).get(18));
						map.put("com_name", array.getJSONArray(i).get(11));
						map.put("rate", array.getJSONArray(i).get(5));
						map.put("loan_amount", array.getJSONArray(i).get(6));
						map.put("months", array.getJSONArray(i).get(8));
						map.put("percent", array.getJSONArray(i).get(12));
						map.put("inv_status", array.getJSONArray(i).get(17));
						map.put("status", array.getJSONArray(i).get(9));
						String time = array.getJSONArray(i).get(21).toString();
						map.put("isNew", array.getJSONArray(i).get(22));
						map.put("rate_plus", array.getJSONArray(i).get(23));

						// Parses the value at column 21 and truncates it to an int, so "125.7"
						// becomes 125.
						int tt = (int) (Double.parseDouble(time) / 1);
						if (tt > 0) {
							HashMap<String, Integer> timeMap = new HashMap<String, Integer>();
							// Only rows with a positive time get a timeList entry, keyed by this
							// derived position. For example, row 3 on page 2 gives (2 - 1) * 5 + 3
							// = 8.
							Integer par = (pageNo - 1) * 5 + i;
							timeMap.put("paramInt", par);
							timeMap.put("time", tt);
							timeList.add(timeMap);
						}
						map.put("time", tt);
						listItem.add(map);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//停止刷新
				mPullRefreshListView.onRefreshComplete();
				break;
			//提示连接超时
			case 1:
				// Undoes the increment from a pull-up so the next attempt requests the same page,
				// and keeps pageNo from dropping below 1.
				if (pageNo > 1) pageNo--;
				Toast.makeText(PrjIndexActivity.this, "服务器连接超时", 1000).show();
				//停止刷新
				mPullRefreshListView.onRefreshComplete();
				break;
			//更新UI
			case 2:
				// Refreshes the list without changing its data.
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	public class MyRunnable extends Thread {
		@Override
		public void run() {
			try {
				// Requests ten items for the current pageNo, with a 10 second connection timeout
				// set below.
				HttpGet request = new HttpGet("http://www.app-server.example/"+"project_showAllPrjList.action?p.pageNoMobile="+pageNo+"&p.pageSize=10&c.type=1&c.mobileType=android");//请求路径
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.connection.timeout",10000);//设置请求超时10秒
				HttpResponse res = client.execute(request);
				String str = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = str;
				hander.sendMessage(msg);
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				// Sits in finally so the dialog closes on both success and failure.
				progressDialog.dismiss();
			}
		}
	}
}
