/*
 * Shows the repayment schedule of one investment as a list. onCreate reads the customer id from
 * the "hsy_parm" preferences, shows a progress dialog, binds an empty list to a SimpleAdapter,
 * then starts a worker thread that fetches the schedule over HTTP for the "invId" intent extra.
 * The thread posts either the raw response text (what 0) or a failure signal (what 1) to a
 * Handler. The Handler was created on the main thread, so it parses the JSON rows into the shared
 * list and refreshes the adapter there.
 */
package com.android.hsyApp.myIndex;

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
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.hsyApp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class CashPlanActivity extends Activity{
	/**
	 * Backing data for the adapter; each map carries the five keys bound to row views, and only
	 * the handler appends to it.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	private SharedPreferences sharedPreferences;
	String custId;
	ListView itemlist;
	private SimpleAdapter chat;
	private ProgressDialog progressDialog;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cash_plan);
		intent = getIntent();
		sharedPreferences = getSharedPreferences("hsy_parm", Context.MODE_PRIVATE);
		// Empty string when no id was saved; it is still placed into the request as-is.
		custId = sharedPreferences.getString("custId", "");
		// Indeterminate dialog; the worker thread's finally block dismisses it whether the request
		// succeeds or fails.
		progressDialog = ProgressDialog.show(CashPlanActivity.this, "请稍等", "正在获取数据...",true);
		itemlist = (ListView) findViewById(R.id.cash_List);
		//新建适配器
		chat = new SimpleAdapter(this, list,  //需要绑定的数据
				R.layout.cash_plan_list,//每一行的布局
				//动态数组中的数据源的键对应到定义布局的View中
				new String[] { "nper", "date", "amount","interest","state" },
				new int[] { R.id.nper, R.id.get_date, R.id.amount, R.id.interest, R.id.state });
		//为ListView绑定适配器
		itemlist.setAdapter(chat);
		// Started only after the adapter is attached, so the handler always has a bound list to
		// refresh.
		new MyRunnable().start();	
	}
	
	public class MyRunnable extends Thread {
		public void run() {
			try{
				HttpGet request = new HttpGet("http://www.lending-platform.example/project_showMyPrjCtmFeePlan.action?c.custId="+custId+"&c.investId="+intent.getStringExtra("invId")+"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				// Only the connection timeout is set, at 10 000 ms.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String text = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = text;
				hander.sendMessage(msg);
			}catch(Exception e){
				// Any exception in the request becomes message 1, which the handler shows as a
				// timeout toast.
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}finally{
				progressDialog.dismiss();
			}
		}
	}	
		
	private Handler hander = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				try{
					JSONArray jsonarray = new JSONArray(msg.obj.toString());
					for(int i =0;i<jsonarray.length();i++){
						Map<String, Object> map = new HashMap<String,Object>(); 
						// Each row is a positional JSON array: [0] period, [1] date, [2] amount,
						// [3] interest, [4] state code; e.g. period 3, amount 100 and interest 5
						// display as "3期", "￥100", "￥5".
						map.put("nper", jsonarray.getJSONArray(i).get(0)+"期");
						map.put("date", jsonarray.getJSONArray(i).get(1));
						map.put("amount", "￥"+jsonarray.getJSONArray(i).get(2));
						map.put("interest", "￥"+jsonarray.getJSONArray(i).get(3));
						String state="";
						// Code "0" means not yet repaid and "1" means repayment received; every
						// other value is labelled as transferred.
						if(jsonarray.getJSONArray(i).get(4).toString().equals("0")){
							state="未还款";
						}else if(jsonarray.getJSONArray(i).get(4).toString().equals("1")){
							state="已回款";
						}else{
							state="转让";
						}
						map.put("state",state);
						list.add(map);
					}
					chat.notifyDataSetChanged();
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(CashPlanActivity.this, "服务器连接超时",1000).show();
				break;
			}
		}
	};
}
