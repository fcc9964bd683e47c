/*
 * Fills a list of bill names from key "0" of each map. Tapping a name copies it, prefixed with a
 * colon, into the TextView passed in and hides the ListView passed in, so the list works as a
 * picker for that label.
 */
package com.android.hsyApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hsyApp.R;

import java.util.HashMap;
import java.util.List;

public class MyBilllNameListAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> data;
	private TextView view;
	private ListView listView;
	
	public MyBilllNameListAdapter(Context context,
			List<HashMap<String, Object>> data,TextView view,ListView listView) {
		this.context = context;
		this.data = data;
		this.view = view;
		this.listView = listView;
	}

	public MyBilllNameListAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return data.size();
	}

	public HashMap<String, Object> getItem(int position) {
		HashMap<String, Object> obj = data.get(position);
		return obj;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_billname_list, null);
			TextView billName1 = (TextView) convertView
					.findViewById(R.id.billname1);
			
			billName1.setText(data.get(position).get("0").toString());
			
			billName1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// v is billName1 itself, so its text is the chosen name; "Rent" would become
					// ":Rent".
					TextView tv = (TextView)v;
					view.setText(":"+tv.getText());
					// GONE also frees the list's space in the layout, unlike INVISIBLE.
					listView.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
