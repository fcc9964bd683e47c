/*
 * Shows the customer's bound managers in a swipe list and lets the user open the bind screen. Each
 * onResume clears the shared row list, increments a load generation, shows a progress dialog and
 * starts a worker thread that fetches JSON for the stored customer id. The worker posts either the
 * response body or a failure to the handler, tagged with its generation. The handler parses the
 * rows into the list the adapter was built on and then refreshes the adapter.
 */
package com.android.hsyApp.myIndex.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.MyManagerAdapter;
import com.android.hsyApp.util.SwipeListView;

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

public class MyManagerActivity extends Activity {

	private String custId;
	private SwipeListView managerList;
	private ProgressDialog progressDialog;
	private ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private MyManagerAdapter adapter;
	/**
	 * Incremented on every onResume. A reply is used only if it carries the value that is current
	 * when the handler sees it.
	 */
	private int loadGen;
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// Drops replies from earlier loads. After two quick resumes loadGen is 2, so a late
			// reply tagged 1 returns here without dismissing the new dialog or adding its rows to
			// the freshly cleared list.
			if(msg.arg1!=loadGen){
				return;
			}
			
			// Dismissed before the switch so the dialog closes on both success and failure.
			progressDialog.dismiss();
			
			switch (msg.what) {
			case 0:
				
				try {
					
					String res = msg.obj.toString();
										
					if(res!=null&&!res.equals("")){
						
						// Expects an array of arrays, each inner array holding id, name and phone
						// at indexes 0, 1 and 2.
						JSONArray json = new JSONArray(res);
						
						for(int i=0;i<json.length();i++){
							
							HashMap<String, Object > map = new HashMap<String, Object>();
							map.put("id", json.getJSONArray(i).get(0));
							map.put("name", json.getJSONArray(i).get(1));
							map.put("phone", json.getJSONArray(i).get(2));
							
							listItem.add(map);
							
						}
						
						
					}
					
					// Also runs for an empty body, so the cleared list shows as empty.
					adapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				break;
			case 1:
				
				Toast.makeText(MyManagerActivity.this, "服务器连接超时", 1000).show();
				
				break;
			default:
				break;
			}
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_manager);
		
		// Empty string when no customer id is stored.
		custId = getSharedPreferences("hsy_parm", MODE_PRIVATE).getString("custId", "");
		
		managerList = (SwipeListView) findViewById(R.id.manager_list);
		
		// The adapter holds listItem itself, so clearing and refilling that list is what changes
		// the view.
		adapter = new MyManagerAdapter(MyManagerActivity.this, listItem, 160, custId);
		managerList.setAdapter(adapter);
		
		findViewById(R.id.bind_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent();
				intent.setClass(MyManagerActivity.this, ManagerBindActivity.class);
				startActivity(intent);
				
			}
		});
		
		
	}
	
	@Override
	protected void onResume() {
		
		// Clearing first makes each resume replace the rows rather than append to them.
		listItem.clear();
		
		loadGen++;
		
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		
		progressDialog = ProgressDialog.show(MyManagerActivity.this, "请稍等", "正在获取数据...",true);
		
		new dataRunnable().start();
		
		super.onResume();
	}
	
	private class dataRunnable extends Thread{

		/**
		 * Set when the thread is constructed on the main thread, so it captures the generation of
		 * the onResume that started it.
		 */
		private final int gen = loadGen;

		@Override
		public void run() {
			
			try {
				
				HttpGet request = new HttpGet("http://www.hsy-service.example/fnc_myAuthoryFriends.action"
											  +"?c.custId="+custId
											  +"&c.mobileType=android");
				
				HttpClient client = new DefaultHttpClient();
				
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				
				HttpResponse res = client.execute(request);				
				String json = EntityUtils.toString(res.getEntity());
				
				Message msg = new Message();
				msg.what=0;
				msg.arg1=gen;
				msg.obj= json;
				handler.sendMessage(msg);
				
				
			} catch (Exception e) {

				// Any failure, including the 10-second connect timeout set above, reports with
				// this load's generation, so a stale failure is ignored as well.
				handler.obtainMessage(1, gen, 0).sendToTarget();
				e.printStackTrace();
			}
			
		}
		
		
	}

	
}
