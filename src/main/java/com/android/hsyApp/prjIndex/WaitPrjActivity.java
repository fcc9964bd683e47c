/*
 * Shows a paged list of pushed project items loaded from the server, with pull-to-refresh at both
 * ends. pageNo and list are shared between the main thread and each MyRunnable. Pulling down
 * resets to page 1 and clears the list; pulling up increments the page. Each MyRunnable requests
 * page pageNo with a page size of 10 and posts the raw body to hander. Case 0 appends the parsed
 * rows and refreshes the adapter; case 1 rolls the page back and shows a timeout toast.
 */
package com.android.hsyApp.prjIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.WaitPrjAdapter;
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

public class WaitPrjActivity extends Activity{
	
	private PullToRefreshListView mPullRefreshListView;
	private WaitPrjAdapter mAdapter;
	/**
	 * The 1-based page number sent as p.pageNoMobile. It is incremented before loading more and
	 * decremented again when that load fails.
	 */
	private int pageNo = 1;
	public OnekeyShare oks;
	private ProgressDialog progressDialog;
	private String custId;
	/**
	 * This same list instance is given to WaitPrjAdapter, so changes show after
	 * notifyDataSetChanged. Each row map holds the keys prjId, title, content, url and date.
	 */
	private ArrayList<HashMap<String,Object>> list  =  new ArrayList<HashMap<String,Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wait_prj);
		ShareSDK.initSDK(this);
		getWindowManager();
		SharedPreferences sp=getSharedPreferences("hsy_parm",0);
		custId=sp.getString("custId", "");
		// Shown once at creation; every MyRunnable dismisses it in its finally block, so it closes
		// after the first request succeeds or fails.
		progressDialog=ProgressDialog.show(WaitPrjActivity.this, "请稍等", "正在获取数据...",true);
		oks =new OnekeyShare();
		initPage();
		setClickListener();
	}
	private void initPage(){
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.coupons_List);
		mPullRefreshListView.setMode(Mode.BOTH);
		// The request starts before the adapter exists. Rows are only added in hander on the main
		// thread, which cannot run until onCreate returns, so mAdapter is set by then.
		new MyRunnable().start();
		mAdapter = new WaitPrjAdapter(WaitPrjActivity.this, list, oks,custId);
		mPullRefreshListView.setAdapter(mAdapter);
	}
	
	private void setClickListener(){
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				doFresh();
			}
		});

	}
	
	private void doFresh(){
		// A visible header means the user pulled from the top, which reloads from page 1;
		// otherwise the pull came from the bottom and the next page is loaded.
		if (mPullRefreshListView.isHeaderShown()) {
			reset();
		}else{
			pageNo++;
			new MyRunnable().start();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void reset(){
		pageNo = 1;
		list.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
	}
	
	public class MyRunnable extends Thread{
		@Override
		public void run() {
			
			try {
				HttpGet request = new HttpGet("http://www.lending-app.example/project_prjPushList.action?p.pageNoMobile="+pageNo+"&p.pageSize=10&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res=client.execute(request);
				String Json=EntityUtils.toString(res.getEntity());	
				Message msg=new Message();
				msg.what=0;
				msg.obj=Json;
				hander.sendMessage(msg);
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}finally{
				progressDialog.dismiss();
			}
			
		}
	}
	
	private Handler hander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// A body of "-1" adds nothing but still completes the refresh. Each element is
					// itself an array of five positional fields. A parse failure partway through
					// keeps the rows already added.
					if(!msg.obj.toString().equals("-1")){
						JSONArray jsonArr=new JSONArray(msg.obj.toString());
						for(int i=0;i<jsonArr.length();i++){
							HashMap<String, Object> map=new HashMap<String, Object>();
							map.put("prjId", jsonArr.getJSONArray(i).get(0).toString());
							map.put("title", jsonArr.getJSONArray(i).get(1).toString());
							map.put("content",jsonArr.getJSONArray(i).get(2).toString());
							map.put("url",jsonArr.getJSONArray(i).get(3).toString());
							map.put("date",jsonArr.getJSONArray(i).get(4).toString());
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
				// Undoes the increment from doFresh so the next pull-up retries the same page;
				// pageNo never drops below 1.
				if (pageNo > 1) pageNo--;
				Toast.makeText(WaitPrjActivity.this, "服务器连接超时",1000).show();
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	};

}
