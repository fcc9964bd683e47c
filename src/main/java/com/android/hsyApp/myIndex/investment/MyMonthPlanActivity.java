/*
 * Shows the signed-in customer's repayment plan for the month as a list. onCreate reads the
 * customer id from the "hsy_parm" preferences, shows a blocking progress dialog, binds an adapter
 * to list and starts MyRunnable. That thread fetches the server's JSON and posts it to hander as
 * message 0, or posts message 1 on any exception. hander runs on the main thread, turns each row
 * into a map in list and refreshes the adapter.
 */
package com.android.hsyApp.myIndex.investment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.MyMonthListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class MyMonthPlanActivity extends Activity {

	private ListView itemlist;
	private MyMonthListAdapter mAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Empty string when no customer id is stored; it is then sent as an empty c.custId parameter.
	 */
	private String custId;
	private SharedPreferences sharedPreferences;
	private Intent intent;
	/**
	 * Shared with the adapter by reference: rows are appended here on the main thread and then
	 * announced with notifyDataSetChanged.
	 */
	List<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_month_plan);
		intent = this.getIntent();
		sharedPreferences = getSharedPreferences("hsy_parm", Context.MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		progressDialog = ProgressDialog.show(MyMonthPlanActivity.this,
				"请稍等", "正在获取数据...",true);
		itemlist=(ListView)findViewById(R.id.month_list);			
		mAdapter = new MyMonthListAdapter(MyMonthPlanActivity.this, list);
		itemlist.setAdapter(mAdapter);
		MyRunnable myThread = new MyRunnable();
		myThread.start();
		
	}

	
	/**
	 * Performs one blocking HTTP GET for up to 100 rows; the 10-second setting bounds only opening
	 * the connection, not reading the body.
	 */
	public class MyRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet getRequest = new HttpGet(
						"http://www.lending-service.example/project_shouldGetForMonth.action?c.custId="
								+ custId
								+ "&p.pageSize=100&c.mobileType=android");
				HttpClient getClient = new DefaultHttpClient();
				getClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse getResponse = getClient.execute(getRequest);
				String valueString = EntityUtils.toString(getResponse
						.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = valueString;
				hander.sendMessage(msg);
				
			} catch (Exception e) {
				hander.sendEmptyMessage(1);				  				  
				e.printStackTrace();			
			}finally{
				// Runs on success and failure alike, so the dialog from onCreate is closed
				// whichever message was sent.
				progressDialog.dismiss();
			}

		}
	}
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch the adapter and show toasts.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String name;			
			String state;
			
			switch (msg.what) {
			case 0:
				JSONArray jsonArray;
				try {
					// Expects an array of row arrays; bad JSON or a row with fewer than nine
					// elements throws JSONException, which is only logged, and rows added before
					// it stay in list without a refresh call.
					jsonArray = new JSONArray(msg.obj.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map=new HashMap<String, Object>();
						name = jsonArray.getJSONArray(i).get(0).toString().trim();
						map.put("name", name);
						map.put("amount", "￥"+jsonArray.getJSONArray(i).get(2));
						map.put("date", jsonArray.getJSONArray(i).get(1));
						// Element 3 is a status code: "0" and "1" pick two labels and any other
						// value the third, so the row [" A ", "d", 500, "1", ...] becomes name
						// "A", amount "￥500" and the label for "1".
						if(jsonArray.getJSONArray(i).get(3).toString().equals("0")){
							state="未还款";
						}else if(jsonArray.getJSONArray(i).get(3).toString().equals("1")){
							state="已回款";
						}else{
							state="转让";
						}
						map.put("state", state);
						map.put("type", jsonArray.getJSONArray(i).get(6).toString());
						map.put("prjId", jsonArray.getJSONArray(i).get(7).toString());
						map.put("dateAll", jsonArray.getJSONArray(i).get(8).toString());
						list.add(map);	
					}
					mAdapter.notifyDataSetChanged();					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;	
			case 1:
				Toast.makeText(MyMonthPlanActivity.this, "服务器连接超时",
						1000).show();
				break;
			}

		}
	};

}
