/*
 * Shows a paged list of the customer's financial records, with pull-to-refresh at both ends. Each
 * fetch runs on a new thread that requests page pageNo, ten rows per page, for the stored custId
 * and posts the raw body to the handler. The handler turns each JSON row into a map in listItem,
 * which the adapter displays. Pulling down resets to page 1 and clears the list. Pulling up
 * increments pageNo and appends rows, and a failed fetch steps pageNo back so the same page is
 * asked for next time.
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
import org.json.JSONException;

public class SlbInfoActivity extends Activity
{
	private ProgressDialog progressDialog;
	private String custId;
	private InvInfoAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; it is changed only on the UI thread, by reset and the
	 * handler.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * 1-based page for the next fetch, read by the worker thread when it builds the URL.
	 */
	private int pageNo=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_slb_info);
		SharedPreferences mySharedPreferences = getSharedPreferences("hsy_parm", Activity.MODE_PRIVATE); 
		custId=mySharedPreferences.getString("custId", "");
		// Shown only for the first load; every fetch calls dismiss on it in its finally block.
		progressDialog= ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		
		// Both policies only log violations, so network or disk access that they detect is
		// reported without stopping the app.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedClosableObjects().penaltyLog().build());
		initPage();
		setClickListener();
	}
	
	private void initPage()
	{
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.slb_Info_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		// The thread starts before the adapter is set, but its result is applied by the handler on
		// the UI thread, after onCreate has returned.
		new MyRunnable().start();
		mAdapter = new InvInfoAdapter(SlbInfoActivity.this, listItem);
		mPullRefreshListView.setAdapter(mAdapter);
	}
	
	private void setClickListener()
	{
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				doFresh();
			}
		});
	}
	
	private void doFresh()
	{
		// A shown header means a pull-down; otherwise the footer was pulled and the next page is
		// loaded.
		if (mPullRefreshListView.isHeaderShown())
		{// 下拉
			reset();
		} else
		{
			pageNo++;
			new MyRunnable().start();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void reset()
	{
		pageNo=1;
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
	}
	
	public class MyRunnable extends Thread
	{
		@Override
		public void run() 
		{
			HttpGet request=null;
			HttpClient client=null;
			try
			{
				// Example: after two pull-ups pageNo is 3, so this requests page 3 with ten rows
				// per page.
				request = new HttpGet("http://www.gift-portal.example/fnc_invest_fncFinancialQuery.action?p.pageNoMobile="+pageNo+"&p.pageSize=10&c.custId="+custId+"&c.flag=3&c.mobileType=android");
				client = new DefaultHttpClient();
				// Only the connect timeout is set, to 10,000 ms; failures of any kind are sent as
				// case 1.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10*1000);
				HttpResponse res = client.execute(request);
				String str= EntityUtils.toString(res.getEntity());
				Message msg=new Message();
				msg.what=0;
				msg.obj=str;
				handler.sendMessage(msg);
			}catch(Exception e)
			{
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}finally
			{
				progressDialog.dismiss();
				if(client!=null)
				{
					// Each fetch creates its own client, so its connection manager is shut down
					// here.
					client.getConnectionManager().shutdown();
				}
			}
		}
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what)
			{
				case 0:
					// A body of -1 adds no rows but still ends the refresh animation.
					if(!msg.obj.toString().equals("-1"))
					{
						try
						{
							JSONArray ja=new JSONArray(msg.obj.toString());
							for(int i=0;i<ja.length();i++)
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								// Each row is an inner array. Index 0 is wrapped in brackets, and
								// index 2 goes through PublicClass.changeNum with a currency sign
								// in front. Index 4 keeps only the text before its first colon,
								// and indices 1, 5 and 7 are copied as they are.
								map.put("dateFlag",ja.getJSONArray(i).get(1));
								map.put("date",ja.getJSONArray(i).get(5));
								map.put("number", "("+ja.getJSONArray(i).get(0)+")");
								map.put("sz", "￥"+PublicClass.changeNum(ja.getJSONArray(i).get(2).toString()));
								map.put("remark", ja.getJSONArray(i).get(4).toString().split(":")[0]);
								map.put("type", ja.getJSONArray(i).get(7).toString());
								listItem.add(map);

							}
						} catch (JSONException e)
						{
							// A parse error leaves in place any rows of this page that were
							// already added.
							e.printStackTrace();
						}
					}
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					break;
				case 1:
					// Undoes the increment from a pull-up so that a retry asks for the same page;
					// page 1 is never lowered.
					if(pageNo>1) pageNo--;
					mAdapter.notifyDataSetChanged();
					Toast.makeText(SlbInfoActivity.this, "服务器连接超时", 1000).show();
					mPullRefreshListView.onRefreshComplete();
					break;
			}
		};
	};
}
