/*
 * Lists the coupons that the launching Intent passes in as a JSON string, and marks the one whose
 * id equals the coupIdFlag extra. onCreate attaches the adapter to the shared listTrueItem list
 * and then posts 0x000. The handler then fills that list and refreshes the adapter on the main
 * thread.
 */
package com.android.hsyApp.prjIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.CouponsIncreaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class IncreaseCardActivity extends Activity {
	private String custId, coupIdFlag, coupData;
	private ProgressDialog progressDialog;
	private Intent intent;
	private ListView couTrueList;
	private CouponsIncreaseListAdapter mTrueAdapter;
	private ArrayList<HashMap<String, Object>> listTrueItem = new ArrayList<HashMap<String, Object>>();

	/**
	 * A 0x001 message shows a timeout toast, and a 0x000 message parses coupData into list rows.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x001:
				Toast.makeText(IncreaseCardActivity.this, "服务器连接超时", 1000).show();
				break;
			case 0x000:
				try {
					// coupData must be an array of arrays, each with at least nine entries. They
					// are mapped by position: id, type, number, start date, end date, state,
					// message, name and amount.
					JSONArray jsonArray = new JSONArray(coupData);
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("coupId", jsonArray.getJSONArray(i).get(0).toString());
						map.put("coupType", jsonArray.getJSONArray(i).get(1).toString());
						map.put("coupNum", jsonArray.getJSONArray(i).get(2).toString());
						map.put("coupDate", jsonArray.getJSONArray(i).get(3).toString());
						map.put("coupDateEnd", jsonArray.getJSONArray(i).get(4).toString());
						map.put("coupState ", jsonArray.getJSONArray(i).get(5).toString());
						map.put("coupMsg", jsonArray.getJSONArray(i).get(6).toString());
						map.put("coupName",  jsonArray.getJSONArray(i).get(7).toString());
						map.put("amount",  jsonArray.getJSONArray(i).get(8).toString());
						// A coupIdFlag of "1" marks the row matching the preselected coupon. A
						// null extra leaves every row at "0".
						if (coupIdFlag != null && coupIdFlag.equals(jsonArray.getJSONArray(i).get(0).toString())) {
							map.put("coupIdFlag", "1");
						} else {
							map.put("coupIdFlag", "0");
						}
						listTrueItem.add(map);
					}
				} catch (Exception e) {
					// A malformed entry stops parsing, but rows added before it stay in the list
					// and are still shown by the refresh below.
					e.printStackTrace();
				}
				mTrueAdapter.notifyDataSetChanged();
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
		setContentView(R.layout.activity_increase_card);
		custId = this.getSharedPreferences("hsy_parm", Context.MODE_PRIVATE).getString("custId", "");
		couTrueList = (ListView) findViewById(R.id.cou_true_list);
		// The adapter holds listTrueItem itself, so rows the handler adds appear after
		// notifyDataSetChanged.
		mTrueAdapter = new CouponsIncreaseListAdapter(this, listTrueItem, this);
		couTrueList.setAdapter(mTrueAdapter);
		intent = getIntent();
		coupIdFlag = intent.getStringExtra("coupIdFlag");
		coupData = intent.getStringExtra("coupData");
		// Parsing is deferred to the message queue, so it runs after onCreate returns.
		handler.sendEmptyMessage(0x000);
	}
}
