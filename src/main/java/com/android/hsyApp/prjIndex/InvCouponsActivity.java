/*
 * Lists the customer's usable coupons and forwards the chosen ones to CouponsInvActivity. onCreate
 * reads the customer id from the "hsy_parm" preferences and the project extras from the launching
 * intent, shows a progress dialog, and starts MyRunnable. MyRunnable fetches the coupon list off
 * the main thread and posts the raw response to handler. The handler parses it into listTrueItem,
 * which is shared with the adapter, and refreshes the view. The button handler reads the adapter's
 * selection map, joins the selected coupon ids and sums their amounts, then passes these on with
 * the project extras.
 */
package com.android.hsyApp.prjIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.CouponsListAdapter;
import com.android.hsyApp.adapter.CouponsTrueListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class InvCouponsActivity extends Activity {
	private ListView couTrueList;
	private CouponsTrueListAdapter mTrueAdapter;
	private CouponsListAdapter mFalseAdapter;
	private ArrayList<HashMap<String,Object>> listTrueItem = new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String,Object>> listFalseItem = new ArrayList<HashMap<String,Object>>();
	private ProgressDialog progressDialog;
	private String custId;
	private Intent intent;
	private String prjId;
	private String rate,month,sta;

	/**
	 * Becomes 1 once any coupon row is added, so the empty-list message appears only when a
	 * response yields no kept rows.
	 */
	int usualFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inv_coupons);
		
		SharedPreferences sharedPreferences = getSharedPreferences("hsy_parm",MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		
		couTrueList = (ListView) findViewById(R.id.cou_true_list);
		mTrueAdapter = new CouponsTrueListAdapter(InvCouponsActivity.this,listTrueItem);
		couTrueList.setAdapter(mTrueAdapter);
		
		progressDialog = ProgressDialog.show(InvCouponsActivity.this, "请稍等", "正在获取数据...", true);
		intent = this.getIntent();
		prjId = intent.getStringExtra("prjId");
		rate = intent.getStringExtra("rate");
		month = intent.getStringExtra("month");
		sta = intent.getStringExtra("sta");
		new MyRunnable().start();
		findViewById(R.id.go_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter's state map is keyed by row position, and a row counts as selected
				// whenever it has an entry, whatever its Boolean value.
				HashMap<Integer, Boolean> state = mTrueAdapter.state;
				String coupIdRes = "";
				Double moneyRes = 0.0;
				for (int i = 0; i < mTrueAdapter.getCount(); i++) {
					if(state.get(i) != null){
						HashMap<String, Object> map = mTrueAdapter.getItem(i);
						String coupIds = map.get("coupId").toString();
						String moneyStr = map.get("coupNum").toString();
						// Ids are joined with a trailing comma that is cut off below. For example,
						// selecting rows with ids "a" and "b" and amounts "10" and "20" gives
						// coupIds "a,b" and money "30.0".
						coupIdRes = coupIdRes +coupIds+",";
						moneyRes += Double.parseDouble(moneyStr);
					}
				}
				// An empty selection map means nothing was chosen, so a toast is shown instead of
				// leaving the screen.
				if(state.size()>0){
					Intent intent = new Intent();
					intent.putExtra("coupIds", coupIdRes.substring(0, coupIdRes.length()-1));
					intent.putExtra("money", moneyRes+"");
					intent.putExtra("prjId", prjId);
					intent.putExtra("sta", sta);
					intent.putExtra("rate", rate);
					intent.putExtra("month", month);
					intent.setClass(InvCouponsActivity.this,CouponsInvActivity.class);
					startActivity(intent);
					// Finishing removes this picker from the back stack once the selection has
					// been handed over.
					finish();
				}else{
					Toast.makeText(InvCouponsActivity.this, "请选择优惠券", 1000).show();
				}
			}
		});
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// A body of "-1" skips parsing, so the empty message below still appears.
					if(!msg.obj.toString().equals("-1")){
						JSONArray array = new JSONArray(msg.obj.toString());
						for (int i = 0; i < array.length(); i++) {
							// Only rows whose second column equals "1" are kept. Each row is a
							// positional array whose columns are copied into named map keys for
							// the adapter.
							if(array.getJSONArray(i).get(1).toString().equals("1")){
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("coupId", array.getJSONArray(i).get(0).toString());
								map.put("coupType", array.getJSONArray(i).get(1).toString());
								map.put("coupNum", array.getJSONArray(i).get(2).toString());
								map.put("coupDate", array.getJSONArray(i).get(3).toString());
								map.put("coupDateEnd", array.getJSONArray(i).get(4).toString());
								map.put("coupState ", array.getJSONArray(i).get(5).toString());
								map.put("coupMsg", array.getJSONArray(i).get(6).toString());
								map.put("coupName", array.getJSONArray(i).get(7).toString());
								// The project extras are copied into every row so the adapter can
								// reach them per item.
								map.put("prjId", prjId);
								map.put("sta", sta);
								map.put("rate", rate);
								map.put("month", month);
								listTrueItem.add(map);
								usualFlag = 1;
							}
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//枚举所有子项,并更新到UI
				mTrueAdapter.notifyDataSetChanged();
				if(usualFlag==0){
					findViewById(R.id.empty_msg).setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				Toast.makeText(InvCouponsActivity.this, "服务器连接超时", 1000).show();
				break;
			default:
				break;
			}
		}
	};
	
	public class MyRunnable extends Thread {
		@Override
		public void run() {
			HttpClient client = null;
			try {
				HttpGet request = new HttpGet("http://www.app-server.example/"
						+ "fnc_ticketList.action?c.activityType=0&c.status=0&c.custId=" + custId +"&c.mobileType=android");
				client = new DefaultHttpClient();
				// Sets a 10 second connection timeout. A timeout or any other failure lands in the
				// catch and posts message 1.
				client.getParams().setParameter("http.connection.timeout", 10000);
				HttpResponse res = client.execute(request);
				String str = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = str;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				// Sits in finally so the dialog closes on both success and failure.
				progressDialog.dismiss();
			}
		}
	}

}
