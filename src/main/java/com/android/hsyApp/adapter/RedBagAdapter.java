/*
 * Shows one text row per map in the list, reading its "bagText" value. Item ids are simply
 * positions.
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

public class RedBagAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> data;
	private Context context;

	public RedBagAdapter(Context context, List<HashMap<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;

	}

	public RedBagAdapter(Context context) {
		super();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			// A fresh row is inflated on every call and convertView is ignored. Because the parent
			// is null, the layout's root size settings are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.red_bag_list, null);
			TextView bagText = (TextView) convertView
					.findViewById(R.id.bag_text);
			bagText.setText(data.get(position).get("bagText").toString());
		} catch (Exception e) {
			// A missing "bagText" makes toString throw. The row is still returned, with the
			// layout's default text.
			e.printStackTrace();
		}
		return convertView;
	}

}
