/*
 * Shows bill rows in a ListView from maps keyed by the strings "0" to "4", taken from the list
 * given to the two-argument constructor.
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

public class MyStuBilllListAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> data;
	
	/*
	 * 构造方法
	 */
	public MyStuBilllListAdapter(Context context,List<HashMap<String, Object>> data){
		this.context = context;
		this.data = data;
	}
	public MyStuBilllListAdapter(Context context){
		this.context = context;
	}
	
	/*
	 * 重写Baseadapter方法
	 */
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
		// The id is the position.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View ret=convertView;
		try {
			// A fresh my_stubill_list row is inflated on every call. Any exception is printed, and
			// the row is returned as far as it was filled.
			ret = LayoutInflater.from(context).inflate(R.layout.my_stubill_list, null);
			TextView billName = (TextView) ret.findViewById(R.id.billname_stu);
			TextView billPhone = (TextView) ret.findViewById(R.id.billphone_stu);
			TextView billmoney = (TextView) ret.findViewById(R.id.billmoney_stu);
			TextView billDate = (TextView) ret.findViewById(R.id.billdate_stu);
			TextView billStatu = (TextView) ret.findViewById(R.id.billstatue_stu);
			
			// Keys are positional: "0" fills billname_stu, "1" billphone_stu, "2" billmoney_stu,
			// "3" billdate_stu and "4" billstatue_stu. Whatever builds the maps must use this
			// order.
			billName.setText(data.get(position).get("0").toString());
			billPhone.setText(data.get(position).get("1").toString());
			billmoney.setText(data.get(position).get("2").toString());
			billDate.setText(data.get(position).get("3").toString());
			billStatu.setText(data.get(position).get("4").toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	} 
}
