/*
 * Loads one list of project rows and two totals from a fixed endpoint and shows them. onCreate
 * shows a blocking progress dialog, binds the list view to the shared `list`, and starts a worker
 * thread. The worker fetches a JSON array of arrays, turns each inner array into a map with fixed
 * keys, and appends it to `list`. It then posts message 0 to `hander`, which writes the totals to
 * two text views and refreshes the adapter on the UI thread. Any exception posts message 1, which
 * shows a timeout toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.SybPrjListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class SybPrjListActivity extends Activity{
	ListView itemlist;
	/**
	 * The worker thread appends to this list; the adapter reads the same instance after
	 * notifyDataSetChanged.
	 */
	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog progressDialog;
	private SybPrjListAdapter mAdapter;
	private SharedPreferences sharedPreferences;
	private String custId = "";
	private TextView allPrjNoView;
	private TextView allPrjAmountView;
	/**
	 * Set from the first row only and read in handler case 0; they stay null when the server
	 * returns "-1" or an empty array.
	 */
	private String allPrjNo;
	private String allPrjAmount; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_syb_prj_list);
		
		//读取用户ID
		sharedPreferences = getSharedPreferences("hsy_parm", Activity.MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		
		// Dismissed in the worker's finally block, on both success and failure.
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		
		itemlist = (ListView)findViewById(R.id.syb_prj_list);
		
        mAdapter = new SybPrjListAdapter(this, list);
        itemlist.setAdapter(mAdapter);
        
        allPrjNoView = (TextView)findViewById(R.id.syb_prj_no);
        allPrjAmountView = (TextView)findViewById(R.id.syb_prj_balance);
        
        new MyRunnable().start();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there; what 0 means loaded and 1 means
	 * failed.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//项目总数
				allPrjNoView.setText(allPrjNo+"个");
				//项目总金额
				allPrjAmountView.setText(allPrjAmount+"元");
				mAdapter.notifyDataSetChanged();
				break;

			case 1:
				Toast.makeText(SybPrjListActivity.this, "服务器连接超时",
						1000).show();
				break;

			}
		}
	};
	
	
	public class MyRunnable extends Thread {
		public void run() {
			try {
				//从服务器获取数据,查询收益宝明细
				String uriAPI = "http://www.p2p-lending.example/project_mobileSybMate.action?c.type=0&c.mobileType=android";
				HttpGet request = new HttpGet(uriAPI);
				HttpClient hc = new DefaultHttpClient();
				//设置超时
				HttpParams params = hc.getParams();
				// Only the connection phase is limited, to 10 000 ms.
				params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				HttpResponse res = hc.execute(request);
				String jsonStr = EntityUtils.toString(res.getEntity());
				// The reply "-1" means no data; no rows are added, but message 0 is still sent.
				if(!jsonStr.equals("-1")){
		            JSONArray jsonArray = new JSONArray(jsonStr);
		            for(int i = 0;i < jsonArray.length();i++){
		            	HashMap<String, Object> listItem = new HashMap<String, Object>();
		            	// Columns are positional, e.g. row [id, name, rate, month, x, amount,
		            	// count, total] yields prjId, name, rate, month, amount; index 4 is not
		            	// read.
		            	listItem.put("prjId", jsonArray.getJSONArray(i).get(0).toString());
		            	listItem.put("name", jsonArray.getJSONArray(i).get(1).toString());
		            	listItem.put("rate", jsonArray.getJSONArray(i).get(2).toString());
		            	listItem.put("month", jsonArray.getJSONArray(i).get(3).toString());
		            	listItem.put("amount", jsonArray.getJSONArray(i).get(5).toString());
			    		list.add(listItem);

			    		// Indexes 6 and 7 of later rows are ignored.
			    		if(i == 0)
			    		{
			    			allPrjNo = jsonArray.getJSONArray(i).get(6).toString();
			    			allPrjAmount = jsonArray.getJSONArray(i).get(7).toString();
			    		}
		            }
				}
				hander.sendEmptyMessage(0);

			} catch (Exception e) {
				// Any failure, including a JSON parse error, is reported as a timeout; rows
				// appended before the failure stay in the list.
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}
}
