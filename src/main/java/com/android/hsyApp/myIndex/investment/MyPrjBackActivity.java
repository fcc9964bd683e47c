/*
 * Lists the customer's projects of type 1 in a pull-to-refresh list, five per page. A pull from
 * the top calls reset, which clears the rows and reloads page 1; a pull from the bottom raises
 * pageNo and loads the next page, whose rows are appended. Each load runs on a new MyRunnable
 * thread that posts the response body or a failure to handler. handler parses rows into listItem,
 * notifies the adapter and ends the refresh animation; pageNo and listItem are changed only on the
 * main thread.
 */
package com.android.hsyApp.myIndex.investment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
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

@SuppressLint("HandlerLeak") public class MyPrjBackActivity extends Activity
{
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();	  			
	private MyPrjListAdapter mAdapter;
	private ProgressDialog progressDialog;
	private String custId;
	/**
	 * Page sent to the server, starting at 1; raised before a load-more and lowered again in
	 * handler when that load fails.
	 */
	private int pageNo=1;
	private PullToRefreshListView mPullRefreshListView;
	

	  protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_my_prj_back);
	    
	    
	    SharedPreferences sharedPreferences=getSharedPreferences("hsy_parm", Context.MODE_PRIVATE); 
		custId=sharedPreferences.getString("custId", "");
		
		// getParent() is non-null only when this activity is embedded in a parent activity, and
		// the dialog is attached to that parent.
		progressDialog = ProgressDialog.show(this.getParent(),
				"请稍等", "正在读取数据...",true);
		
		// Both policies only log detected disk access, network use on this thread and leaked
		// closeables; nothing is blocked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());

		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedClosableObjects()
				.penaltyLog().build());
		
	    initPage();
	    setClickListener();	    		
	}
	  
	
	private void initPage(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.my_back_List);
		mPullRefreshListView.setMode(Mode.BOTH);
		
	  	
		// The thread may start before the adapter exists because handler runs on the main thread
		// and cannot process its message until onCreate returns.
		MyRunnable myThread = new MyRunnable();
		myThread.start();
		
	    mAdapter = new MyPrjListAdapter(this, listItem);	  		    
	    mPullRefreshListView.setAdapter(mAdapter);			
	}
	
	
	private void setClickListener() { 
		  
		  mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				
				   
				doFresh();
			}
		});
		           
	    }
	
	 
	 private void doFresh(){	         	                           	                       	                      	         	            
		// Mode.BOTH enables pulls at both ends, and isHeaderShown tells a pull from the top apart
		// from one at the bottom.
		if(mPullRefreshListView.isHeaderShown()){
			reset();
	    }
		else{
		    pageNo++;	          
			MyRunnable myThread = new MyRunnable();
			myThread.start();
			// Runs before the new page arrives, so it only redraws current rows; handler notifies
			// again once they are added.
			mAdapter.notifyDataSetChanged(); 
		}           
	}
	 
	 public void reset() {		 
		    pageNo = 1;		    		  
		    // Clearing first makes the page-1 rows replace the list rather than be appended to it.
		    listItem.clear();
		    mAdapter.notifyDataSetChanged();

			MyRunnable myThread = new MyRunnable();
			myThread.start();		  	  		
		}
  
	    
	    public class MyRunnable extends Thread {
			@Override
			public void run() {
				HttpClient getClient = new DefaultHttpClient();
				try {
					HttpGet getRequest = new HttpGet(
							"http://www.lending-service.example/project_showMyPrjList.action?p.pageNoMobile="+pageNo+"&p.pageSize=5&c.type=1&c.custId="+custId+"&c.mobileType=android");
					getClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					HttpResponse getResponse = getClient.execute(getRequest);
					String valueString = EntityUtils.toString(getResponse
							.getEntity());
					Message msg = new Message();
					msg.what = 0;
					msg.obj = valueString;
					handler.sendMessage(msg);	
				
				} catch (Exception e)
				{
					handler.sendEmptyMessage(1);				  				  
					e.printStackTrace();			
				}
				finally
				{
					progressDialog.dismiss();
					// Releases the client's connections whether the request worked or not.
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
				switch (msg.what) {
					case 0:					
							// A body of exactly "-1" adds no rows but still ends the refresh
							// below.
							if(!msg.obj.toString().equals("-1")){
								 try {

				                     jsonArray = new JSONArray(msg.obj.toString());							  							  					 					             
				                     // The loop stops one short of the end, so the last element of
				                     // the array never becomes a row: a body [r1, r2, x] yields
				                     // two rows. Index 3 goes to prj_amount and index 4 to
				                     // prj_rate.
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
					   // Undoing the increment makes the next pull from the bottom ask for the
					   // same page again; page 1 is never lowered below 1.
					   if(pageNo>1) pageNo--;
					   Toast.makeText(MyPrjBackActivity.this, "服务器连接超时1",1000).show();
					   mPullRefreshListView.onRefreshComplete();
						break;
				}

			}
		};
		
 
	  
}
