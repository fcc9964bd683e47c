/*
 * Shows a picker list of names: each row shows the value stored under key "0" of its map. Tapping
 * a row copies that name, prefixed with ":", into the TextView passed to the constructor and hides
 * the ListView passed with it.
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

public class MyStuBilllNameListAdapter extends BaseAdapter {
	private Context context; //运行上下文
	private List<HashMap<String, Object>> data;
	private TextView v;
	private ListView listView;
	public MyStuBilllNameListAdapter(Context context,List<HashMap<String, Object>> data,TextView v,ListView listView) { //构造函数
		this.context = context;
		this.data = data;
		this.v = v;
		this.listView = listView;
	}
	
	/**
	 * Only the context is set here; data, v and listView stay null.
	 */
	public MyStuBilllNameListAdapter(Context context) { //构造函数
		this.context = context;
	}
	@Override
	public int getCount() { //得到项目数量
		return data.size();
	}
	@Override
	public HashMap<String, Object> getItem(int position) { //得到项目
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
			
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// its own listener tied to this position.
			convertView = LayoutInflater.from(context).inflate(R.layout.my_stubillname_list,null);
			TextView billName1 = (TextView)convertView.findViewById(R.id.billname1_stu);
			
			billName1.setText(data.get(position).get("0").toString());
			billName1.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View clicked) {
					TextView tv = (TextView)clicked;
					// The tapped view's own text is used, so a row showing "Math" puts ":Math"
					// into v.
					v.setText( ":"+tv.getText());
					listView.setVisibility(View.GONE);
				}
				
			});
			
			
		} catch (Exception e) {
			// Any failure, such as a missing "0" key, is printed, and the partly filled row is
			// still returned.
			e.printStackTrace();
		}
		
		return convertView; //返回填充内容后的view
	}

}
