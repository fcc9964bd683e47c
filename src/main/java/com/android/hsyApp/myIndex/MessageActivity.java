/*
 * Lists a customer's notices in a paged pull-to-refresh list and lets the user mark all of them
 * read. Loading works as a page-number cycle: initPage fetches page 1, pulling down resets to page
 * 1, and pulling up increments pageNo, with five rows requested per page. MyRunnable snapshots the
 * page it requests, so a failure message can carry that page number. The readAll thread calls the
 * server, and only a reply of "1" sends message 2, which makes handler reload the list from page
 * 1. handler, on the main thread, is the only place rows are added or pageNo is rolled back after
 * a failure.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.MessageListAdapter;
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

public class MessageActivity extends Activity{
	
	private PullToRefreshListView mPullRefreshListView;
	private MessageListAdapter mAdapter;
	/**
	 * Adapter's backing list; rows are appended only in handler and cleared only in reset.
	 */
	public ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
	private int pageNo = 1;
	private ProgressDialog progressDialog;
	private String custId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_message);
		SharedPreferences sharedPreferences = getSharedPreferences("hsy_parm", MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		// Dismissed in the finally block of both MyRunnable and readAll, so the first request of
		// either kind to finish closes it.
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		initPage();
		setClickListener();
	}
	
	//初始化默认列表内容
	private void initPage(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.message_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		MyRunnable ma = new MyRunnable();
		ma.start();
		mAdapter = new MessageListAdapter(MessageActivity.this, listItem);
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
		
		// The list is refreshed only after the server confirms; a failure just shows a toast.
		findViewById(R.id.read_all).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new readAll().start();
			}
		});
	}
	
	//刷新列表数据
	private void doFresh(){
		// Pulled down from the top means a full reload; pulled up means the next page.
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
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
	}
	
	//获取数据函数
	private class MyRunnable extends Thread{
		public void run(){
			// A single snapshot makes the URL and the failure message refer to the same page, even
			// if pageNo changes while the request is in flight.
			int page = pageNo;
			try {
				HttpGet request = new HttpGet(
						"http://www.service-host.example/fnc_noticeList.action?" +
						"p.pageNoMobile=" + page +"&p.pageSize=5&sri.type=2&c.custId=" +
						 custId +
						"&c.mobileType=android"
						);
				HttpClient  client = new DefaultHttpClient();
				client.getParams().setParameter("http.connection.timeout", 10000);
				HttpResponse response;
				response = client.execute(request);
				String returnStr = EntityUtils.toString(response.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = returnStr;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// The requested page is carried in arg1, so handler can tell whether the failure
				// still concerns the current page.
				handler.sendMessage(handler.obtainMessage(1, page, 0));
				e.printStackTrace();
			}finally{
				progressDialog.dismiss();
			}
		}
	}
	
	//全部标记为已读
	private class readAll extends Thread{
		public void run(){
			try {
				HttpGet request = new HttpGet(
						"http://www.service-host.example/fnc_readAllMsg.action?" +
						"c.custId=" +
						 custId +
						"&c.mobileType=android"
						);
				HttpClient  client = new DefaultHttpClient();
				client.getParams().setParameter("http.connection.timeout", 10000);
				HttpResponse response;
				response = client.execute(request);
				String returnStr = EntityUtils.toString(response.getEntity());
				// Only an exact body of "1" counts as success; any other reply is handled like a
				// connection failure.
				if(returnStr.equals("1")){
					handler.sendEmptyMessage(2);
				}else{
					// This message has arg1 = 0, which never equals pageNo (at least 1), so it
					// shows the toast without touching pageNo.
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}finally{
				progressDialog.dismiss();
			}
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// An empty body or "-1" adds nothing, but the refresh indicator is still closed.
				if(!msg.obj.toString().equals("-1") && !msg.obj.toString().equals("")){
					try {
						JSONArray ja = new JSONArray(msg.obj.toString());
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Inner array layout: 0 id, 1 title, 2 content, 3 date, 4 read flag.
							map.put("title", ja.getJSONArray(i).get(1).toString());
							String content = ja.getJSONArray(i).get(2).toString();
							// Keeps at most 35 characters, then appends "..." and strips HTML
							// tags; for example, 50 characters of content become the first 35 plus
							// "...", and 20 characters stay whole plus "...".
							map.put("content", PublicClass.delHTMLTag(content.substring(0, Math.min(35, content.length())) + "..."));
							map.put("date", ja.getJSONArray(i).get(3).toString());
							map.put("id", ja.getJSONArray(i).get(0).toString());
							map.put("flag", ja.getJSONArray(i).get(4).toString());
							listItem.add(map);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						// A JSON parse error shows the same toast as a failed connection.
						Toast.makeText(MessageActivity.this, "服务器连接超时", 1000).show();
						e.printStackTrace();
					}
				}
				mPullRefreshListView.onRefreshComplete();
				break;
			case 1:
				// Example: if page 4 fails while pageNo is still 4, pageNo becomes 3; if a reset
				// has already set pageNo to 1, arg1 4 does not match and nothing changes.
				if(msg.arg1 == pageNo && pageNo > 1) pageNo --;
				mAdapter.notifyDataSetChanged();
				Toast.makeText(MessageActivity.this, "服务器连接超时", 1000).show();
				mPullRefreshListView.onRefreshComplete();
				break;
			case 2:
				// After a successful mark-all, the list is reloaded from page 1 so that the flags
				// are fetched again.
				reset();
				break;
			default:
				break;
			}
		};
	};
}
