/*
 * Lets the user pick cash coupons from a list passed in by the caller, then returns the chosen ids
 * and their total value. onCreate posts message 0 to its own handler, so the intent's JSON is
 * parsed into listTrueItem on the UI thread once creation ends. Coupons whose ids appear in
 * coupIdMoney are marked as already chosen. The confirm view reads the adapter's selection state
 * and sends the result back with RESULT_OK.
 */
package com.android.hsyApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.adapter.CouponsMoneyListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 现金券
 */

public class MoneyCardActivity extends Activity {

	private Intent intent;
	private String coupIdFlag;
	private String coupMoneyData;
	private CouponsMoneyListAdapter mTrueAdapter;
	private ArrayList<HashMap<String, Object>> listTrueItem = new ArrayList<HashMap<String, Object>>();
	private ListView couTrueList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_money_card_activity);
		getSharedPreferences("hsy_parm", Activity.MODE_PRIVATE);
		couTrueList = (ListView) findViewById(R.id.cou_true_list);
		mTrueAdapter = new CouponsMoneyListAdapter(this, listTrueItem, null);
		couTrueList.setAdapter(mTrueAdapter);
		intent = getIntent();
		coupIdFlag = intent.getStringExtra("coupIdMoney");
		coupMoneyData = intent.getStringExtra("coupMoneyData");
		handler.sendEmptyMessage(0);
		findViewById(R.id.money_all).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String coupIdRes = "";
						int moneyRes = 0;
						// Positions that have any entry in the adapter's state map count as
						// selected; the others are skipped.
						HashMap<Integer, Boolean> state = mTrueAdapter.state;
						for (int i = 0; i < mTrueAdapter.getCount(); i++) {
							if (state.get(i) != null) {
								HashMap<String, Object> map = mTrueAdapter
										.getItem(i);
								String coupIds = map.get("coupId").toString();
								String moneyStr = map.get("coupNum").toString();
								// Ids are joined with a trailing comma and their values summed:
								// choosing coupons 5 and 8, worth 10 and 20, returns 5,8, and 30.
								coupIdRes += coupIds + ",";
								moneyRes += Integer.parseInt(moneyStr);
							}
						}
						Intent intent = new Intent();
						// An empty state map returns 0 for both extras instead of an empty id
						// string.
						if (state.size() > 0) {
							intent.putExtra("coupIdMoney", coupIdRes);
							intent.putExtra("coupMoney", moneyRes+"");
						} else {
							intent.putExtra("coupIdMoney", "0");
							intent.putExtra("coupMoney", "0");
						}
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// Each element is an array of nine values read by position, with the id first
					// and the amount ninth. A parse error stops the loop, and rows already added
					// stay in the list.
					JSONArray array = new JSONArray(coupMoneyData);
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("coupId", array.getJSONArray(i).get(0)
								.toString());
						map.put("coupType", array.getJSONArray(i).get(1)
								.toString());
						map.put("coupNum", array.getJSONArray(i).get(2)
								.toString());
						map.put("coupDate", array.getJSONArray(i).get(3)
								.toString());
						map.put("coupDateEnd", array.getJSONArray(i).get(4)
								.toString());
						map.put("coupState ", array.getJSONArray(i).get(5)
								.toString());
						map.put("coupMsg", array.getJSONArray(i).get(6)
								.toString());
						map.put("coupName", array.getJSONArray(i).get(7)
								.toString());
						map.put("amount", array.getJSONArray(i).get(8)
								.toString());
						// Preselection is a substring test of the id within the incoming
						// coupIdMoney string; with no such string, every row is unselected.
						if (coupIdFlag!=null && coupIdFlag.indexOf(array.getJSONArray(i).get(0).toString())>-1) {
							map.put("coupIdFlag", "1");
						}else {
							map.put("coupIdFlag", "0");
						}
						
						listTrueItem.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so the rows parsed so far are still shown.
				mTrueAdapter.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(MoneyCardActivity.this, "服务器连接超时",
						1000).show();
				break;
			default:
				break;
			}
		};
	};
}
