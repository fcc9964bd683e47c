/*
 * Shows invitation records in a ListView, one my_invitation_list row per map in the list given to
 * the two-argument constructor. Each row carries phone, name and date text plus a status image.
 */
package com.android.hsyApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;

import java.util.HashMap;
import java.util.List;

public class MyInvitationAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> data;
	
	/*
	 * 构造方法
	 */
	public MyInvitationAdapter(Context context,List<HashMap<String, Object>> data){
		this.context = context;
		this.data = data;
	}
	public MyInvitationAdapter(Context context){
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
		// The position doubles as the row id.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View ret=convertView;
		try {
			// Each call inflates a new row instead of reusing convertView. A missing key throws
			// inside the try, and the partly filled row is returned.
			ret = LayoutInflater.from(context).inflate(R.layout.my_invitation_list, null);
			
			TextView phone = (TextView) ret.findViewById(R.id.inv_phone);
			TextView name = (TextView) ret.findViewById(R.id.inv_name);
			TextView date = (TextView) ret.findViewById(R.id.inv_date);
			ImageView status = (ImageView) ret.findViewById(R.id.inv_status);
			
			phone.setText(data.get(position).get("phone").toString());
			name.setText(data.get(position).get("name").toString());
			date.setText(data.get(position).get("date").toString());
			
			//按状态选择图标
			if(data.get(position).get("status").toString().equals("0")){
				status.setImageResource(R.drawable.my_inv_2);
			}else{
				status.setImageResource(R.drawable.my_inv_1);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	} 
}
