/*
 * Shows a list of entries fetched for the current customer. onCreate binds an adapter to the
 * shared list, shows a progress dialog and starts MyRunnable. The worker thread parses the
 * response into one map per row, adds each to the list, and then sends code 0 so the handler
 * refreshes the adapter on the main thread, or sends code 1 on any error. The dialog is dismissed
 * when the request ends, whether it succeeded or failed.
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

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.InvWayAdapter;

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

public class SybInvWayActivity extends Activity{
	/**
	 * The worker thread appends rows to this list, and the adapter reads the same list; the
	 * handler's notifyDataSetChanged makes the new rows visible.
	 */
	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private InvWayAdapter mAdapter;
	ListView itemlist;
	private String custId;
	private SharedPreferences sharedPreferences;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_syb_inv_way);
		sharedPreferences = getSharedPreferences(
				"hsy_parm", 0);
		custId = sharedPreferences.getString("custId", "");
		// The dialog is not cancelable (last argument true), so it stays until the finally block
		// in MyRunnable dismisses it.
		progressDialog = ProgressDialog.show(SybInvWayActivity.this, "请稍等", "正在获取数据...", true);
		itemlist = (ListView) findViewById(R.id.syb_way_list);
		mAdapter = new InvWayAdapter(SybInvWayActivity.this, list);
		itemlist.setAdapter(mAdapter);
		new MyRunnable().start();
	}
	private Handler hander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				// Code 1 covers every exception in MyRunnable, including JSON parse errors, not
				// just timeouts.
				Toast.makeText(SybInvWayActivity.this, "服务器连接超时", 1000).show();
				break;

			}
		}
	};

	public class MyRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.invest-platform.example/project_mobileSybMate.action?c.custId="+custId+"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				// A "-1" body skips parsing but still sends code 0, leaving the list empty.
				if(!json.equals("-1")){
					JSONArray array = new JSONArray(json);
					// Each element must be an inner array with at least five entries, mapped by
					// position to prjId, name, date, nper and amount; a shorter element throws,
					// keeping earlier rows in the list but sending code 1 instead of the refresh.
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("prjId", array.getJSONArray(i).get(0));
						map.put("name", array.getJSONArray(i).get(1));
						map.put("date", array.getJSONArray(i).get(2));
						map.put("nper", array.getJSONArray(i).get(3));
						map.put("amount", array.getJSONArray(i).get(4));
						list.add(map);
					}
				}
				hander.sendEmptyMessage(0);
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}finally {
				progressDialog.dismiss();
			}
		}
	}
}
