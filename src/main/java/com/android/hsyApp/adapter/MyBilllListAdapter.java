/*
 * Shows a read-only bill list from maps keyed "0" to "4", and rows have no click handling. When
 * Ifboss is "3" the phone column is taken from key "12" instead of "1", and in both cases the
 * value is wrapped in parentheses.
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

public class MyBilllListAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> data;
	private String Ifboss;
	
	public MyBilllListAdapter(Context context,
			List<HashMap<String, Object>> data,String Ifboss) {
		this.context = context;
		this.data = data;
		this.Ifboss = Ifboss;
	}

	public MyBilllListAdapter(Context context) {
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
					R.layout.my_bill_list, null);
			TextView billName = (TextView) convertView
					.findViewById(R.id.billname);
			TextView billPhone = (TextView) convertView
					.findViewById(R.id.billphone);
			TextView billmoney = (TextView) convertView
					.findViewById(R.id.billmoney);
			TextView billDate = (TextView) convertView
					.findViewById(R.id.billdate);
			TextView billStatu = (TextView) convertView
					.findViewById(R.id.billstatue);
			
			billName.setText(data.get(position).get("0").toString());
			// Ifboss must be non-null; a null throws inside the try, leaving the row with only its
			// name set and the other columns at layout defaults.
			if(Ifboss.equals("3")){
				billPhone.setText("("+data.get(position).get("12").toString()+")");
			}else{
				billPhone.setText("("+data.get(position).get("1").toString()+")");
			}
			
			// Amount, date and status are shown exactly as stored, with no formatting.
			billmoney.setText(data.get(position).get("2").toString());
			billDate.setText(data.get(position).get("3").toString());
			billStatu.setText(data.get(position).get("4").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
