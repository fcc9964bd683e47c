/*
 * Shows plan entries in a ListView: each map in the list from the two-argument constructor becomes
 * a month_plan_list row with name, amount, date, weekday and state text and a type icon. Tapping a
 * row opens PrjInfoMainActivity for that entry's "prjId".
 */
package com.android.hsyApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;
import com.android.hsyApp.util.PublicClass;

import java.util.HashMap;
import java.util.List;

public class MyMonthListAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> data;
	
	/*
	 * 构造方法
	 */
	public MyMonthListAdapter(Context context,List<HashMap<String, Object>> data){
		this.context = context;
		this.data = data;
	}
	public MyMonthListAdapter(Context context){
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
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View ret=convertView;
		try {
			// Every call inflates a new row and ignores convertView. A missing key or a failure in
			// showWeekDay is printed by the catch, and the row is returned as far as it got.
			ret = LayoutInflater.from(context).inflate(R.layout.month_plan_list, null);
			TextView prjName = (TextView) ret.findViewById(R.id.prj_name);
			TextView prjAmount = (TextView) ret.findViewById(R.id.amount);
			TextView prjDate = (TextView) ret.findViewById(R.id.prj_date);
			TextView dateWeek = (TextView) ret.findViewById(R.id.date_week);
			ImageView prjImg = (ImageView) ret.findViewById(R.id.prj_img);
			TextView state = (TextView) ret.findViewById(R.id.state);
			
			prjName.setText(data.get(position).get("name").toString());
			prjAmount.setText(data.get(position).get("amount").toString());
			prjDate.setText(data.get(position).get("date").toString());
			// The weekday text is derived from the "dateAll" value, not from the "date" shown
			// beside it.
			dateWeek.setText(PublicClass.showWeekDay(data.get(position).get("dateAll").toString()));
			state.setText(data.get(position).get("state").toString());
			
			//按项目类型选择图标
			String type = data.get(position).get("type").toString();
			// Types "1" to "5" each map to one icon. Any other value sets no background, which
			// leaves the layout's default.
			if(type.equals("1")){
				prjImg.setBackgroundResource(R.drawable.icon_debx);
			}else if(type.equals("2")){
				prjImg.setBackgroundResource(R.drawable.icon_xxhb);
			}else if(type.equals("3")){
				prjImg.setBackgroundResource(R.drawable.icon_lsbq);
			}else if(type.equals("4")){
				prjImg.setBackgroundResource(R.drawable.icon_dbdx);
			}else if(type.equals("5")){
				prjImg.setBackgroundResource(R.drawable.icon_ayhx);
			}
				
			// The listener captures the final position and reads data again on tap, so it opens
			// whatever entry sits at that index when clicked.
			ret.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent();
					intent.putExtra("prjId", data.get(position).get("prjId").toString());
					intent.setClass(context, PrjInfoMainActivity.class);
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	} 
}
