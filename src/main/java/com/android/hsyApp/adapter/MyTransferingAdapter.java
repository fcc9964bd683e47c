/*
 * Lists investments currently being transferred and lets the user tick at most one of them. Each
 * position's row is built once and cached in map, so its tick survives later getView calls. state
 * holds the investment id of the ticked row, or "0" when none is ticked; callers read it through
 * getState. A row whose lastFlag is "0" shows a revoking label and has no checkbox.
 */
package com.android.hsyApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTransferingAdapter extends BaseAdapter {
	private Context context;						// 运行上下文
	private List<HashMap<String, Object>> data;	// 数据列表
	/**
	 * Holds the id of the ticked row, or "0" when no box is ticked.
	 */
	public String state = "0";
	public Map<Integer,View> map = new HashMap<Integer, View>();
	public String getState() {
		return state;
	}
	
	public MyTransferingAdapter(Context context, List<HashMap<String, Object>> data) { // 构造函数
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount() { 			// 得到项目数量
		return data.size();
	}
	
	@Override
	public HashMap<String, Object> getItem(int position) { // 得到项目
		HashMap<String, Object> obj = data.get(position);
		return obj;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds the checkbox currently ticked, shared by all rows so that ticking one can untick the
	 * previous one.
	 */
	private CheckBox ckCheck;
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		try {
			// Once map holds this position, or holds a view for every position, the cached view is
			// returned unchanged.
			if(map.size() < data.size()){
				if(!map.containsKey(position)){
					view = LayoutInflater.from(context).inflate(R.layout.my_transfer_ing_list, null);
					TextView name = (TextView) view.findViewById(R.id.my_transfer_name);
					TextView annual = (TextView) view.findViewById(R.id.my_transfer_annual);
					TextView periods = (TextView) view.findViewById(R.id.my_transfer_periods);
					TextView amount = (TextView) view.findViewById(R.id.my_transfer_amount);
					TextView id = (TextView) view.findViewById(R.id.my_transfer_id);
					TextView dsAmount = (TextView) view.findViewById(R.id.ds_amount);
					TextView ysAmount = (TextView) view.findViewById(R.id.ys_amount);
					
					final CheckBox ck = (CheckBox) view.findViewById(R.id.ing_cb);
					TextView date = (TextView) view.findViewById(R.id.my_transfer_date);
					name.setText(data.get(position).get("name").toString());
					annual.setText(data.get(position).get("annual").toString());
					
					// Type "3" shows days with a day suffix; any other type shows periods with a
					// period suffix.
					if(data.get(position).get("type").toString().equals("3")){
						periods.setText(data.get(position).get("days").toString()+"天");
					}else
						periods.setText(data.get(position).get("periods").toString()+"期");
						
					amount.setText(data.get(position).get("amount").toString());
					id.setText(data.get(position).get("id").toString());
					dsAmount.setText(data.get(position).get("dsAmount").toString());
					ysAmount.setText(data.get(position).get("ysAmount").toString());
					date.setText(data.get(position).get("date").toString());
					final String stst = data.get(position).get("id").toString();
					// With lastFlag "0" the date is replaced by a revoking label and the checkbox
					// is hidden, so that row can never become the selection.
					if(data.get(position).get("lastFlag").toString().equals("0")){
						date.setText("撤销中");
						ck.setVisibility(View.GONE);
					}
						
					
					view.findViewById(R.id.prj_lin).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("prjId", data.get(position).get("prj_id").toString());
							intent.setClass(context, PrjInfoMainActivity.class);
							context.startActivity(intent);
						}
					});
					
					// 多选框选中事件
					ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							if(isChecked){
								// Unticking the previous box first runs its listener with false,
								// which resets state to "0" and ckCheck to null; the assignments
								// below come after that, so they are not wiped. For example, with
								// box A ticked and state "7", ticking box B with id "9" ends with
								// ckCheck = B and state "9".
								if(ckCheck != null)
									ckCheck.setChecked(false);
								ckCheck = ck;
								state = stst;
							}else{
								state = "0";
								ckCheck = null;
							}
						}
					});
					
					map.put(position, view);
				}else{
					view = map.get(position);
				}
			}else{
				view = map.get(position);
			}
		} catch (Exception e) {
			// If filling fails, the row is returned but not cached, so the next call for that
			// position builds it again.
			e.printStackTrace();
		}
		return view; // 返回填充内容后的view
	}
	
	
	
	
}
