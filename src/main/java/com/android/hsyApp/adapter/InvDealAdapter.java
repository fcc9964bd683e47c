/*
 * Shows one order record per map in data, inflating int_deal_list for each row and copying the id,
 * name, payed, number and total values into their text views as strings. Rows get no click
 * handling.
 */
package com.android.hsyApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.hsyApp.R;

import java.util.HashMap;
import java.util.List;

public class InvDealAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Set only by the two-argument constructor; getCount and getView both dereference it.
	 */
	private List<HashMap<String, Object>> data;

	// 自定义构造函数 Adapter
	public InvDealAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	public InvDealAdapter(Context context) {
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
			// Inflated fresh on each call; the convertView passed in by the list is discarded.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.int_deal_list, null);
			
			//订单编号
			TextView id = (TextView)convertView.findViewById(R.id.int_deal_id);
			
			//商品名称
			TextView name = (TextView)convertView.findViewById(R.id.int_deal_name);
			
			//支付方式
			TextView payed = (TextView)convertView.findViewById(R.id.int_deal_payed);
			
			//购买数量
			TextView number = (TextView)convertView.findViewById(R.id.int_deal_number);
			
			//合计
			TextView total = (TextView)convertView.findViewById(R.id.int_deal_total);
			
			// Each of the five keys must be present and non-null; a missing one throws, and the
			// catch returns the view with only the fields set before it.
			id.setText(data.get(position).get("id").toString()); 
			name.setText(data.get(position).get("name").toString()); 
			payed.setText(data.get(position).get("payed").toString()); 
			number.setText(data.get(position).get("number").toString()); 
			total.setText(data.get(position).get("total").toString()); 

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

}
