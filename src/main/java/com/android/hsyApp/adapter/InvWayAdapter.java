/*
 * Shows each map in data as an inv_way_list row with name, nper, amount and date text, and makes
 * every row open WayInfoActivity when tapped. The Intent carries no extras, so the opened screen
 * receives no row data from this adapter.
 */
package com.android.hsyApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.prjIndex.WayInfoActivity;

import java.util.HashMap;
import java.util.List;

public class InvWayAdapter extends BaseAdapter {

	private Context context = null;
	private List<HashMap<String, Object>> data;

	// 自定义构造函数 Adapter
	public InvWayAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Leaves data null; getCount and getView need the two-argument constructor.
	 */
	public InvWayAdapter(Context context) {
		this.context = context;

	}

	@Override
	public int getCount() {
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
			// A fresh layout is inflated per call; the recycled view is not reused.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.inv_way_list, null);
			
			// 名称
			TextView name = (TextView) convertView
					.findViewById(R.id.way_name);

			// 期数
			TextView nper = (TextView) convertView.findViewById(R.id.way_nper);

			// 金额
			TextView amount = (TextView) convertView.findViewById(R.id.way_amount);

			// 时间
			TextView date = (TextView) convertView
					.findViewById(R.id.way_date);
			
			
			// All four keys must be present and non-null, or the remaining fields stay empty and
			// the click listener below is never attached.
			name.setText(data.get(position).get("name").toString());
			nper.setText(data.get(position).get("nper").toString());
			amount.setText(data.get(position).get("amount").toString());
			date.setText(data.get(position).get("date").toString());

			// 调用跳转方法
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, WayInfoActivity.class);
					context.startActivity(intent);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

}
