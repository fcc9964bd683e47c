/*
 * Lists the customer's invited friends. onCreate binds an adapter to an empty shared list and
 * starts MyRunnable. Its reply is posted to hander, which appends one map per friend and refreshes
 * the adapter.
 */
package com.android.hsyApp.myIndex.info;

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
import com.android.hsyApp.adapter.MyInvitationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class MyInvitationActivity extends Activity {

	ListView itemlist;
	private ProgressDialog progressDialog;
	String custId;
	private SharedPreferences sharedPreferences;
	/**
	 * Shared with the adapter. It is changed only in the handler on the UI thread, and new rows
	 * appear once notifyDataSetChanged is called.
	 */
	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private MyInvitationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_invitation);
		sharedPreferences = getSharedPreferences("hsy_parm", MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		itemlist = (ListView) findViewById(R.id.invitation_List);
		adapter = new MyInvitationAdapter(MyInvitationActivity.this,list);
		itemlist.setAdapter(adapter);
		new MyRunnable().start();
	}

	/**
	 * Requests the friend list for custId and posts the body as message 0, or message 1 on any
	 * exception. The finally block closes the progress dialog in both cases.
	 */
	public class MyRunnable extends Thread {
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.app-server.example/ajax_myFriend.action?c.custId="+custId+"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				hander.sendMessage(msg);
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	private Handler hander = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// The reply is an array of arrays, each read by position as [name, phone,
					// date, status]; e.g. element ["A","B","C","D"] gives name A, phone B, date C
					// and status D. If a parse error stops the loop, rows already added stay in
					// the list but the adapter is not notified.
					JSONArray array = new JSONArray(msg.obj.toString());
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("phone", array.getJSONArray(i).get(1));
						map.put("name", array.getJSONArray(i).get(0));
						map.put("date", array.getJSONArray(i).get(2));
						map.put("status", array.getJSONArray(i).get(3));
						list.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(MyInvitationActivity.this, "服务器连接超时", 1000).show();
			}
		}
	};
}
