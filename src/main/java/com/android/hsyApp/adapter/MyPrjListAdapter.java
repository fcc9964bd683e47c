/*
 * Shows project rows in a ListView, grouped under year-month headers, with three tap targets per
 * row: the prj_lin area opens project details, go_plan opens the repayment plan, and contract
 * opens the contract page. The optional flag picks the mode; with flag 2 the plan entry is
 * replaced by a text. Rows come from the maps in the list passed to the constructor, which each
 * click handler reads again when tapped.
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
import com.android.hsyApp.myIndex.CashPlanActivity;
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;
import com.android.hsyApp.web.ContractWebFActivity;

import java.util.HashMap;
import java.util.List;

public class MyPrjListAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> data;
	/**
	 * Defaults to 0; only the value 2 changes behaviour, in getView.
	 */
	private int flag = 0;
	
	/*
	 * 构造方法
	 */
	public MyPrjListAdapter(Context context){
		this.context = context;
	}
	public MyPrjListAdapter(Context context,List<HashMap<String, Object>> data){
		this.context = context;
		this.data = data;
	}
	public MyPrjListAdapter(Context context,List<HashMap<String, Object>> data,int flag){
		this.context = context;
		this.data = data;
		this.flag = flag;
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
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View ret=convertView;
		try {
			// A new row is inflated on every call, so the header view starts from its layout state
			// each time. Exceptions are printed and the row is returned.
			ret = LayoutInflater.from(context).inflate(R.layout.my_prj_list, null);
			TextView prjName = (TextView) ret.findViewById(R.id.my_prj_name);
			TextView prjDate = (TextView) ret.findViewById(R.id.my_prj_date);
			TextView goPlan = (TextView) ret.findViewById(R.id.go_plan);
			TextView contract = (TextView) ret.findViewById(R.id.contract);
			TextView prjRate = (TextView) ret.findViewById(R.id.my_prj_rate);
			TextView prjMonth = (TextView) ret.findViewById(R.id.my_prj_months);
			TextView prjAmount = (TextView) ret.findViewById(R.id.my_prj_amount);
			TextView prjDateAll = (TextView) ret.findViewById(R.id.my_prj_date_all);
			
			String trueDate = data.get(position).get("prj_date").toString();
			// A "prj_date" shorter than 10 characters makes substring throw, and the rest of the
			// row stays unfilled.
			prjDateAll.setText(trueDate.substring(0, 10));
			// For a value shaped yyyy-MM-dd hh:mm, cutting at the last '-' keeps yyyy-MM, which
			// becomes yyyy年MM月 for the header.
			String cutDate = trueDate.substring(0, trueDate.lastIndexOf("-"));
			// The header shows on the first row and wherever the year-month differs from the row
			// above. The list must already be sorted by date for each group to appear once.
			if(position == 0){
				prjDate.setText(cutDate.replace("-", "年")+"月");
				prjDate.setVisibility(0);
			}else{
				String trueLastDate = data.get(position-1).get("prj_date").toString();
				String cutLastDate = trueLastDate.substring(0, trueDate.lastIndexOf("-"));
				if(!cutDate.equals(cutLastDate)){
					prjDate.setText(cutDate.replace("-", "年")+"月");
					prjDate.setVisibility(0);
				}
			}
			String prjNameStr = data.get(position).get("prj_name").toString();
			prjName.setText(prjNameStr);
			String prj_rate = data.get(position).get("prj_rate").toString();
			// Empty values fall back to "0.00".
			if(prj_rate==null || prj_rate.equals("")){
				prj_rate = "0.00";
			}
			prjRate.setText(prj_rate);
			String prj_months = data.get(position).get("prj_months").toString();
			if(prj_months==null || prj_months.equals("")){
				prj_months = "0.00";
			}
			prjMonth.setText(prj_months);
			prjAmount.setText(data.get(position).get("prj_amount").toString());
			
			//flag为2时不提供还款计划入口
			if(flag != 2){
				goPlan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent();
						intent.putExtra("prjId", data.get(position).get("prj_id").toString());
						intent.putExtra("invId", data.get(position).get("inv_id").toString());
						intent.setClass(context, CashPlanActivity.class);
						context.startActivity(intent);
					}
				});
			}else{
				goPlan.setText("暂无还款计划");
			}
			
			ret.findViewById(R.id.prj_lin).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent();
					intent.putExtra("prjId", data.get(position).get("prj_id").toString());
					intent.setClass(context, PrjInfoMainActivity.class);
					context.startActivity(intent);
				}
			});
			
			// The contract page gets the inv_id, prj_id and "type" values together.
			contract.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent();
					intent.putExtra("invId", data.get(position).get("inv_id").toString());
					intent.putExtra("prjId", data.get(position).get("prj_id").toString());
					intent.putExtra("type", data.get(position).get("type").toString());
					intent.setClass(context, ContractWebFActivity.class);
					context.startActivity(intent);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	} 
	
}
