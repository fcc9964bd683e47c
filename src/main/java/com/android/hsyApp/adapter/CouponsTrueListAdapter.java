/*
 * Builds one row per coupon map in data from the coupons_list layout, fills its text fields, and
 * caches each finished row in map keyed by position, so later calls for that position get the
 * cached view back. Tapping a row puts the coupon's id, value, project id, sta, rate and month
 * into an Intent, opens CouponsInvActivity and then finishes the host Activity. Any exception
 * while a row is built is printed, and the view as it stands at that moment is returned.
 */
package com.android.hsyApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.prjIndex.CouponsInvActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponsTrueListAdapter extends BaseAdapter {

	private Context context = null;
	private List<HashMap<String, Object>> data;
	/**
	 * Row cache keyed by list position; once it holds as many entries as data, getView stops
	 * building rows and hands back whatever map.get returns for the position.
	 */
	public Map<Integer, View> map = new HashMap<Integer, View>();

	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	
	public CouponsTrueListAdapter(Context context) {
		this.context = context;

	}

	// 自定义构造函数 Adapter
	public CouponsTrueListAdapter(Context context,
			List<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Reads data.size(), so the two-argument constructor must have been used; the one-argument
		// constructor leaves data null.
		return data.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		HashMap<String, Object> obj = data.get(position);
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			// A fresh layout is inflated on every call and the recycled convertView is ignored;
			// for a position built before, this inflated view is then replaced by the cached row.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.coupons_list, null);
			// Rows are built only while the cache is smaller than the list. Example: with 3
			// coupons and positions 0 and 2 cached, position 1 is still built here; after all 3
			// are cached, every call takes the outer else branch.
			if (map.size() < data.size()) {
				if (!map.containsKey(position)) {

					TextView coupName = null;
					TextView coupDate = null;
					TextView unit = null;
					TextView coupDateEnd = null;
					TextView coupnum = null;
					TextView coupMsg = null;
					ImageView cb =null;
					
					// 券名
					coupName = (TextView) convertView
							.findViewById(R.id.coupons_name);
					// 开始时间
					coupDate = (TextView) convertView
							.findViewById(R.id.coupons_date);
					// 单位
					unit = (TextView) convertView.findViewById(R.id.coupons_unit);
					// 结束时间
					coupDateEnd = (TextView) convertView
							.findViewById(R.id.coupons_date_end);

					// 券值
					coupnum = (TextView) convertView
							.findViewById(R.id.coupons_num);
					
					//描述
					coupMsg = (TextView) convertView
							.findViewById(R.id.coupons_msg);
					
					// 选中控件
					cb = (ImageView) convertView.findViewById(R.id.coupons_cb);
					

					// 选中控件
					cb.setTag("0");

					// A coupType of "1" shows the coupon's own name; any other value shows a fixed
					// rate-increase label and sets the unit to %.
					if(data.get(position).get("coupType").toString().equals("1")){
						coupName.setText(data.get(position).get("coupName")
								.toString());
					}else{
						coupName.setText("加息劵");
						unit.setText("%");
					}

					// Every key read here must be present and non-null, otherwise toString throws
					// and the catch returns the half-filled view without caching it.
					coupMsg.setText(data.get(position).get("coupMsg")
							.toString());
					
					coupDate.setText(data.get(position).get("coupDate")
							.toString());
					coupDateEnd.setText(data.get(position).get("coupDateEnd")
							.toString());

					coupnum.setText(data.get(position).get("coupNum")
							.toString());
					
					// 调用跳转方法
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							
							// Values are read from data at click time through the captured
							// position, not when the row was built.
							intent.putExtra("coupIds", data.get(position).get("coupId").toString());
							intent.putExtra("money", data.get(position).get("coupNum").toString());
							intent.putExtra("prjId", data.get(position).get("prjId").toString());
							intent.putExtra("sta", data.get(position).get("sta").toString());
							intent.putExtra("rate", data.get(position).get("rate").toString());
							intent.putExtra("month", data.get(position).get("month").toString());

							// The Activity is finished right after CouponsInvActivity is started,
							// so context must be an Activity or the cast throws after the new
							// screen has already been launched.
							intent.setClass(context, CouponsInvActivity.class);
							context.startActivity(intent);

							((Activity) context).finish();
						}
					});
					
					
					// Stored only after the listener is attached, so a cached row keeps its click
					// behaviour.
					map.put(position, convertView);
				} else {
					// Position already built: the freshly inflated layout is dropped in favour of
					// the cached row.
					convertView = map.get(position);
				}
			} else {
				convertView = map.get(position);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

}
