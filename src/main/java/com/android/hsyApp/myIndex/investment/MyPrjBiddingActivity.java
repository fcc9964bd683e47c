/*
 * Lists the customer's projects of type 0 in a pull-to-refresh list, ten per page. A pull from the
 * top clears listItem and reloads page 1 through reset; a pull from the bottom raises pageNo and
 * appends the next page. Each load is one HTTP GET on a new MyRunnable thread, whose result
 * reaches handler on the main thread as message 0 with the body or message 1 on failure. handler
 * adds parsed rows, notifies the adapter and finishes the refresh gesture, and on failure steps
 * pageNo back.
 */
package com.android.hsyApp.myIndex.investment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.MyPrjListAdapter;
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

public class MyPrjBiddingActivity extends Activity

{
private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();	
private ProgressDialog progressDialog;
/**
 * Current page, starting at 1; the URL built in MyRunnable reads it, and handler lowers it again
 * after a failed load-more.
 */
int pageNo = 1;
private PullToRefreshListView mPullRefreshListView;
private ListView mListView;
private MyPrjListAdapter mAdapter;

private String custId;

   protected void onCreate(Bundle savedInstanceState)
 {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.activity_my_prj_bidding);

     SharedPreferences sharedPreferences=getSharedPreferences("hsy_parm", Context.MODE_PRIVATE); 
     custId=sharedPreferences.getString("custId", "");
      	
	 // getParent() is non-null only when this activity is embedded in a parent activity; the
	 // dialog is shown through that parent.
	 progressDialog = ProgressDialog.show(this.getParent(),
				"请稍等", "正在读取数据...",true);		        
		
	// These policies only log disk reads and writes, network use on this thread and leaked
	// closeables; no call is stopped.
	StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());

	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedClosableObjects()
				.penaltyLog().build());	
	
     initPage();  
     setClickListener();		
 }
   
   private void initPage(){
	    mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.my_bidding_list);
	    
	    mPullRefreshListView.setMode(Mode.BOTH);
	    
	    // The adapter goes on the inner ListView that the pull-to-refresh wrapper hosts.
	    mListView = mPullRefreshListView.getRefreshableView();

		// Starting the load before the adapter is created works because handler runs on the main
		// thread and handles the reply only after onCreate returns.
		MyRunnable myThread = new MyRunnable();
		myThread.start();
		
		// Passes a third argument, 2, to MyPrjListAdapter, where the other project lists in this
		// package use the two-argument form.
		mAdapter = new MyPrjListAdapter(MyPrjBiddingActivity.this, listItem,2);	  		    
		mListView.setAdapter(mAdapter);		
		
   }
   private void setClickListener() { 
		  
		  mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh header with the current date and time, abbreviated, before
				// each load starts.
				String label = DateUtils.formatDateTime(MyPrjBiddingActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新时间:" + label);
				
				   
				doFresh();
			}
		});		           
} 
   
   
   private void doFresh(){	         	                           	                       	                      	         	            
	// With Mode.BOTH, a visible header means the user pulled from the top (reload) and otherwise
	// from the bottom (next page).
	if(mPullRefreshListView.isHeaderShown()){
		reset();
   }
	else{
	    pageNo++;	          
		MyRunnable myThread = new MyRunnable();
		myThread.start();
		// Runs before the new page arrives, so it only redraws existing rows; handler notifies
		// again after appending.
		mAdapter.notifyDataSetChanged(); 
	}
   
  }
 
 
 public void reset() {		 
	    pageNo = 1;		    		  
	    // Clearing before the reload makes page 1 replace the rows instead of being appended to
	    // them.
	    listItem.clear();		    
	    mAdapter.notifyDataSetChanged();
		MyRunnable myThread = new MyRunnable();
		myThread.start();		  	  		
	}
 

 public class MyRunnable extends Thread

 {
     public void run()
     {
    	 HashMap<String, Object> map;
    	 HttpClient getClient = new DefaultHttpClient();
    	 try {
         map = new HashMap<String, Object>();
         HttpGet getRequest = new HttpGet(
				 "http://www.lending-service.example/project_showMyPrjList.action?p.pageNoMobile="+pageNo+"&p.pageSize=10&c.type=0&c.custId="+custId+"&c.mobileType=android");
		 getClient.getParams().setParameter(
		 CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		 HttpResponse getResponse = getClient.execute(getRequest);
		 String valueString = EntityUtils.toString(getResponse.getEntity());
		 Message msg = new Message();
		 msg.what = 0;
		 msg.obj = valueString;
		 handler.sendMessage(msg);

     } catch (Exception e) {
         handler.sendEmptyMessage(1);
         e.printStackTrace();
     }finally
     {
         progressDialog.dismiss();
         // The client is shut down in finally, so its connections are released on success and on
         // failure.
         getClient.getConnectionManager().shutdown();
     }
     }
 }
 
 private Handler handler = new Handler()
 {
     @Override
     public void handleMessage(Message msg)
     {
    	 
    	 JSONArray jsonArray;

         switch (msg.what)
         {
             case 0:
             	
                 // A body of exactly "-1" means no rows are added, yet the refresh below still
                 // ends.
                 if(!msg.obj.toString().equals("-1")){
	                 try {

	                     jsonArray = new JSONArray(msg.obj.toString());							  							  					 					             
	                     // Rows are read only up to length()-1, so the last element of the array
	                     // never becomes a row; for [r1, r2, r3, x] three rows are added. Index 3
	                     // is stored as prj_amount and index 4 as prj_rate.
	                     for(int i=0;i<jsonArray.length()-1;i++){
		                     HashMap<String, Object> map = new HashMap<String, Object>();
		                     map.put("prj_id", jsonArray.getJSONArray(i).get(0));
		                     map.put("prj_name", jsonArray.getJSONArray(i).get(1));
		                     map.put("prj_date", jsonArray.getJSONArray(i).get(2));
		                     map.put("prj_rate", jsonArray.getJSONArray(i).get(4));
		                     map.put("prj_amount", jsonArray.getJSONArray(i).get(3));
		                     map.put("prj_months", jsonArray.getJSONArray(i).get(5));
		                     map.put("inv_id", jsonArray.getJSONArray(i).get(6));
		                     map.put("type", jsonArray.getJSONArray(i).get(7));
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
                 // Stepping back after a failed load-more makes the next pull from the bottom
                 // request the same page; page 1 stays at 1.
                 if(pageNo>1) pageNo--;
                 Toast.makeText(MyPrjBiddingActivity.this, "服务器连接超时",1000).show();
                 mPullRefreshListView.onRefreshComplete();
                 break;
         }

     }
 };
  
}
