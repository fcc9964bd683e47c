/*
 * Lists a customer's investment transfers that are still in progress and lets the user withdraw
 * one. On every resume the list and the adapter's map are cleared and a progress dialog is shown.
 * A background thread then fetches rows for the customer id kept in shared preferences. Worker
 * threads only post messages, and the handler applies them on the main thread: it fills the shared
 * list and reattaches the adapter. The action button reads the adapter's state, asks for
 * confirmation and starts a cancel thread; on success the handler reloads the list the same way
 * onResume does.
 */
package com.android.hsyApp.myIndex.investment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.MyTransferingAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class MyTransferingActivity extends Activity {
	private String custId;
	/**
	 * Set from the adapter's state just before the cancel thread starts, because that thread reads
	 * this field instead of taking an argument.
	 */
	private String invId;
	private ProgressDialog progressDialog;
	private MyTransferingAdapter mAdapter;
	ListView itemlist = null;
	/**
	 * Backing list shared with the adapter; this class changes it only in the handler and
	 * onResume, both on the main thread.
	 */
	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * what 0 replaces the list with fetched rows and reattaches the adapter so the view redraws, 1
	 * shows a failure toast, and 2 follows a successful cancel by clearing everything and starting
	 * a fresh fetch.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list.clear();
				// msg.obj here is always the rows list posted by MyRunnable.
				list.addAll((List<HashMap<String, Object>>) msg.obj);
				itemlist.setAdapter(mAdapter);
				break;
			case 1:
				Toast.makeText(MyTransferingActivity.this, "服务器连接超时", 1000).show();
				break;
			case 2:
				Toast.makeText(MyTransferingActivity.this, "撤销转让成功",
						1000).show();
				progressDialog = ProgressDialog.show(MyTransferingActivity.this,
						"请稍等", "正在获取数据...", true);
				// Resets the adapter's map together with the list before the reload, matching
				// onResume.
				mAdapter.map.clear();
				list.clear();
				mAdapter.notifyDataSetChanged();
				new MyRunnable().start();
				break;
			default:
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_transfering);
		SharedPreferences paramsdata = this.getSharedPreferences("hsy_parm", 0);
		custId = paramsdata.getString("custId", "");
		// Both policies use penaltyLog only, so detected disk, network and leaked-closeable
		// violations are logged rather than stopping the app.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		    .detectDiskReads()
		    .detectDiskWrites()
		    .detectNetwork()
		    .penaltyLog()
		    .build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmpolicy =  new StrictMode.VmPolicy.Builder()
		    .detectLeakedClosableObjects()
		    .penaltyLog()
		    .build();
		StrictMode.setVmPolicy(vmpolicy);
		itemlist = (ListView) findViewById(R.id.transfer_ing_list);
		mAdapter = new MyTransferingAdapter(this, list);
		findViewById(R.id.transfer_ing_go).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// A state of "0" is treated as nothing selected; any other value is used as the
				// investment id to cancel.
				final String state=mAdapter.getState();
				if(state.equals("0")){
					Toast.makeText(MyTransferingActivity.this,
							"请选择转让项目", 1000).show();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(MyTransferingActivity.this);
					builder.setTitle("提示");
					builder.setMessage("是否确认撤销转让");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							invId=state;
							new cancleRunnable().start();
						}
					});
					builder.setNeutralButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					});
					builder.show();
				}
			}
		});
	}
	
	protected void onResume() {
		// Dismissing a dialog left from an earlier load keeps the field pointing at the only
		// visible progress dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(MyTransferingActivity.this,
				"请稍等", "正在获取数据...", true);
		list.clear();
		mAdapter.map.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
		super.onResume();
	}
	
	/**
	 * A body of "-1" produces an empty row list; otherwise each inner JSON array's positional
	 * fields are copied into named map keys for the adapter. Any exception posts what 1, and
	 * finally dismisses the dialog in every case.
	 */
	public class MyRunnable extends Thread {
		@SuppressWarnings("deprecation")
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.lender.example/project_showInvestTransferListMobile.action?c.custId="+ custId
						+ "&c.flag=0&c.mobileType=android");
				HttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter("http.connection.timeout",10000);
				HttpResponse httpResponse = httpClient.execute(request);
				String res = EntityUtils.toString(httpResponse.getEntity());
				List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				if(!res.equals("-1")){
					JSONArray obj = new JSONArray(res);
					for (int i = 0; i < obj.length() - 1; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", obj.getJSONArray(i).get(7).toString());
						DecimalFormat fnum = new DecimalFormat("0.0");
						// Stores one minus the field, as a percentage with one decimal: a field of
						// 0.95 gives (1-0.95)*100, which formats as "5.0%".
						map.put("annual", fnum.format((1-Double.parseDouble(obj.getJSONArray(i).get(8).toString()))*100)+ "%");
						map.put("periods", obj.getJSONArray(i).get(6));
						map.put("date", obj.getJSONArray(i).get(9));
						map.put("amount", "" + obj.getJSONArray(i).get(3));
						map.put("dsAmount", "" + obj.getJSONArray(i).get(5));
						map.put("ysAmount", "" + obj.getJSONArray(i).get(4));
						map.put("prj_id", obj.getJSONArray(i).get(1));
						map.put("id", obj.getJSONArray(i).get(0));
						map.put("lastFlag", obj.getJSONArray(i).get(10));
						map.put("type", obj.getJSONArray(i).get(11));
						map.put("days", obj.getJSONArray(i).get(12));
						rows.add(map);
					}
				}
				// Posted even when rows is empty, so the handler still clears the displayed list.
				hander.obtainMessage(0, rows).sendToTarget();
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * A body of exactly "1" counts as success and posts what 2, which triggers a reload; any other
	 * body or exception shows the failure toast.
	 */
	public class cancleRunnable extends Thread {
		@SuppressWarnings("deprecation")
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.lender.example/project_invest_transfer_cancle.action?c.investId="+invId+"&c.mobileType=android");
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout",10000);
				HttpResponse httpResponse = httpClient.execute(request);
				String res = EntityUtils.toString(httpResponse.getEntity());
				if(res.equals("1")){
					hander.sendEmptyMessage(2);
				}else{
					hander.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}
}
