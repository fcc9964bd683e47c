/*
 * Shows the customer's loan projects of request type 2 as a pull-to-refresh list, five per page.
 * onCreate loads the stored customer id and shows a progress dialog on the hosting tab activity,
 * then initPage starts the first download and attaches the adapter. The MyRunnable thread and
 * handler split the work: the thread only does the HTTP GET and posts either the body (what=0) or
 * a failure (what=1), and handler does all parsing and list updates on the main thread. pageNo
 * moves up on a pull-up, resets to 1 on a pull-down and steps back after a failed request.
 */
package com.android.hsyApp.myIndex.borrowing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.BorrowPrjListAdapter;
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

public class BorrowFinishActivity extends Activity{
	private ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
	private BorrowPrjListAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private String custId;
    private ProgressDialog progressDialog;
    /**
     * Current page, starting at 1 and changed by doFresh, reset and handler's failure case.
     */
    int pageNo=1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences spf = getSharedPreferences("hsy_parm", 0);
		custId=spf.getString("custId", "");
		setContentView(R.layout.activity_borrow_finish);
		// Needs a parent activity, which BorrowHostActivity provides by hosting this screen as a
		// tab.
		progressDialog =ProgressDialog.show(getParent(), "请稍等", "正在读取数据...",true);
		StrictMode.setThreadPolicy(
				new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(
				new StrictMode.VmPolicy.Builder().detectLeakedClosableObjects()
				.penaltyLog().build());
		
		initPage();
		setClickListener();
	}
    private void initPage(){
		mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.borrow_finish_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();	    	    	
    	// handleMessage cannot run before onCreate returns, so mAdapter is assigned before any
    	// rows arrive.
    	new MyRunnable().start();
		mAdapter = new BorrowPrjListAdapter(this,listItem);
	    mListView.setAdapter(mAdapter);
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
		 // A pull-down from the top reloads from page 1; a pull-up from the bottom requests pageNo
		 // + 1.
		 if(mPullRefreshListView.isHeaderShown()){
			 reset();
		 }else{			 
			 pageNo++ ;
			 new MyRunnable().start();
			 mAdapter.notifyDataSetChanged();			 
		 }
	 }
    public void reset(){
		pageNo=1;
    	// Cleared first so the fresh page 1 replaces the rows instead of following them.
    	listItem.clear();
    	mAdapter.notifyDataSetChanged();
    	new MyRunnable().start();
	}
    private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 0:    			
    			// A reply of "-1" means no rows are added; the refresh is still completed below.
    			if (!msg.obj.toString().equals("-1")) {
	    			try {
	    				JSONArray mJsons = new JSONArray(msg.obj.toString());
	    				HashMap<String, Object> map;
	    				// Makes length()-1 rows, e.g. a reply with 6 elements gives rows for
	    				// indexes 0 to 4.
	    				for(int i =0;i<mJsons.length()-1;i++){				
	    					map = new HashMap<String, Object>();
	    					map.put("prj_id", mJsons.getJSONArray(i).get(0));
	    					map.put("prj_name", mJsons.getJSONArray(i).get(1));
	    					map.put("prj_date", mJsons.getJSONArray(i).get(2));
	    					map.put("amount_yh", PublicClass.changeNum(mJsons.getJSONArray(i).get(5).toString()));
	    					map.put("prj_amount", PublicClass.changeNum(mJsons.getJSONArray(i).get(4).toString()));
	    					map.put("amount_dh", PublicClass.changeNum(mJsons.getJSONArray(i).get(6).toString()));
	    					listItem.add(map);				
	    				}
	    				mAdapter.notifyDataSetChanged();
    				}catch (JSONException e) {
    					Toast.makeText(BorrowFinishActivity.this, "服务器连接超时", 1000).show();
    					e.printStackTrace();
    				}
    			}
    			mPullRefreshListView.onRefreshComplete();
    			break;
    		case 1:
    			// After a failure a pulled-up page is given back, e.g. 2 returns to 1, so the next
    			// pull-up retries it.
    			if(pageNo>1) pageNo--;
    			Toast.makeText(BorrowFinishActivity.this, "服务器连接超时", 1000).show();
    			mPullRefreshListView.onRefreshComplete();
    			break;

    		}
    	}
    };
	public class MyRunnable extends Thread
	{
    	public void run(){
			try{
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Page size 5 and type 2 select this list; pageNo is taken when the thread runs.
				String urlStr = "http://www.loans.example/project_mobileLoanList.action?p.pageNoMobile="+pageNo+"&p.pageSize=5&c.type=2&c.custId="+custId+"&c.mobileType=android";
				HttpGet getRequest = new HttpGet(urlStr);
				HttpClient httpClient = new DefaultHttpClient();							
				// Only opening the connection is limited, to 10 seconds.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse httpResponse = httpClient.execute(getRequest);
				String result = EntityUtils.toString(httpResponse.getEntity());
				
				Message msg = new Message();
				msg.what=0;
				msg.obj=result;
				handler.sendMessage(msg);
			}catch (Exception e){
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}finally{
				// Runs on success and failure alike, hiding the dialog shown in onCreate.
				progressDialog.dismiss();
			}
		}
   }
}
