/*
 * Lists the user's transferable investments, lets the user pick rows and a rate on a wheel, and
 * sends the chosen rows on to MyTransferInfoActivity. Each onResume clears the list, shows a
 * progress dialog and starts MyRunnable. MyRunnable fetches the rows over HTTP and hands them to
 * the hander Handler on the main thread, which fills the list and attaches mAdapter. The submit
 * button reads the adapter's state map to know which rows are chosen.
 */
package com.android.hsyApp.myIndex.investment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.MyTransferAdapter;
import com.android.hsyApp.util.wheel.NumericWheelAdapter;
import com.android.hsyApp.util.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class MyTransferActivity extends Activity {

	public View linS;
	private MyTransferAdapter mAdapter; // 自定义Adapter
	ListView itemlist = null;// 显示ListView
	public List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private int checkFlag = 0;
	private int lsbqFlag = 0;
	/**
	 * Read from the hsy_parm preferences; it is an empty string when no customer id is stored.
	 */
	private String custId;
	private ProgressDialog progressDialog;
	public WheelView wv;
	Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_transfer);
		wv = (WheelView) findViewById(R.id.tran_select);
		// The wheel offers values from 0.2 to 2.1 and shows them with a percent label.
		wv.setAdapter(new NumericWheelAdapter(0.2F, 2.1F));
		wv.setLabel("%");
		linS = findViewById(R.id.lin_s);

		SharedPreferences mySharedPreferences = getSharedPreferences(
				"hsy_parm", Activity.MODE_PRIVATE);
		custId = mySharedPreferences.getString("custId", "");

		// These policies only log violations (penaltyLog), so network or disk access on the main
		// thread is reported but not stopped.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedClosableObjects()
				.penaltyLog().build();
		StrictMode.setVmPolicy(vmpolicy);

		itemlist = (ListView) findViewById(R.id.transfer_my_list);
		mAdapter = new MyTransferAdapter(this, list, wv, linS);

		findViewById(R.id.transfer_go).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						HashMap<Integer, Boolean> state = mAdapter.state;
						int count = mAdapter.getCount();
						String nameRes = "";
						String rateRes = "";
						String id = "";
						checkFlag = 0;
						// A row counts as chosen when the adapter's state map holds any entry for
						// its position. Each chosen row appends its id, rate and project id, each
						// followed by a comma.
						for (int j = 0; j < count; j++) {
							if (state.get(j) != null) {
								String username = mAdapter.getItem(j).get("id")
										.toString();
								String rateStr = mAdapter.getItem(j)
										.get("annual").toString();
								rateStr = rateStr.replace("%", "");
								String prjId = mAdapter.getItem(j)
										.get("prj_id").toString();
								String type = mAdapter.getItem(j).get("type")
										.toString();
								if (type.equals("3")) {
									lsbqFlag = 1;
								}
								// Turns the annual percentage into the fraction kept: "0.2%"
								// becomes 0.2, and 1 - 0.2/100 gives 0.998.
								Double rate = 1 - Double.parseDouble(rateStr)
										/ 100;
								nameRes = nameRes + username + ",";
								rateRes = rateRes + rate + ",";
								id = id + prjId + ",";
								checkFlag = 1;
							}
						}
						// When checkFlag is 1, each string ends with one trailing comma, which
						// substring drops, so "12,15," becomes "12,15". The three strings stay
						// aligned by position.
						if (checkFlag == 1) {
							// 进入下一界面
							intent.putExtra("prjIds",
									id.substring(0, id.length() - 1));
							intent.putExtra("Ids",
									nameRes.substring(0, nameRes.length() - 1));
							intent.putExtra("rates",
									rateRes.substring(0, rateRes.length() - 1));
							intent.setClass(MyTransferActivity.this,
									MyTransferInfoActivity.class);
							MyTransferActivity.this.startActivity(intent);
						} else {
							Toast.makeText(MyTransferActivity.this, "请选择转让项目",
									1000).show();
						}
					}
				});
	}

	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list.clear();
				// Replaces the list contents in place, then attaches mAdapter to the ListView
				// again.
				list.addAll((List<HashMap<String, Object>>) msg.obj);
				itemlist.setAdapter(mAdapter);
				break;

			case 1:
				Toast.makeText(MyTransferActivity.this, "服务器连接超时", 1000).show();
				break;
			}
		}
	};

	public class MyRunnable extends Thread {

		@Override
		public void run() {
			try {

				// 获取可转让项目列表
				HttpGet request = new HttpGet(
						"http://www.p2p-lending.example/project_showInvestTransferListMobile.action?c.custId="
								+ custId
								+ "&c.flag=1&p.pageSize=100&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.connection.timeout", 10000);
				HttpResponse res = client.execute(request);
				String reqResult = EntityUtils.toString(res.getEntity());
				List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				// A body of "-1" yields an empty row list, which still reaches the handler and
				// empties the screen.
				if (!reqResult.equals("-1")) {
					// 结果json每行数据转为map
					JSONArray jArray = new JSONArray(reqResult);

					// Each element is itself an array read by position. The loop stops one short,
					// so the last element of the outer array never becomes a row.
					for (int i = 0; i < jArray.length() - 1; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", jArray.getJSONArray(i).get(7).toString());
						// The annual rate is set to "0.2%" here rather than read from the reply.
						map.put("annual", "0.2%");
						map.put("periods", jArray.getJSONArray(i).get(6));
						map.put("amount", "" + jArray.getJSONArray(i).get(3));
						map.put("dsAmount", "" + jArray.getJSONArray(i).get(5));
						map.put("ysAmount", "" + jArray.getJSONArray(i).get(4));
						map.put("prj_id", jArray.getJSONArray(i).get(1));
						map.put("date", jArray.getJSONArray(i).get(9));
						map.put("id", jArray.getJSONArray(i).get(0));
						map.put("type", jArray.getJSONArray(i).get(11));
						map.put("days", jArray.getJSONArray(i).get(12));
						rows.add(map);
					}

				}

				hander.obtainMessage(0, rows).sendToTarget();

			} catch (Exception e) {
				// Any exception, including the 10-second connection timeout set above, posts
				// message 1 instead of rows.
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				// The dialog shown by onResume is closed whether the fetch succeeded or failed.
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		// A dialog left from an earlier resume is closed before a new one is shown, so only one is
		// open at a time. The adapter's map is also cleared along with the list before each
		// reload.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		list.clear();
		mAdapter.map.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
		super.onResume();
	}
}
