/*
 * Fills a ListView with one my_int_info_list row per map in the list given to the two-argument
 * constructor, using the same keys as the deal list adapter. getView reads the map at the position
 * for the texts and picks the icon only from whether "sz" contains a minus sign.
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

public class MyIntInfoAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> data;
	
	/*
	 * 构造方法
	 */
	public MyIntInfoAdapter(Context context,List<HashMap<String, Object>> data){
		this.context = context;
		this.data = data;
	}
	public MyIntInfoAdapter(Context context){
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
			// A new row is inflated on every call instead of reusing convertView. Exceptions while
			// filling it are printed, and the row is still returned.
			ret = LayoutInflater.from(context).inflate(R.layout.my_int_info_list, null);
			
			TextView prjName = (TextView) ret.findViewById(R.id.int_deal_remark);
			TextView dealNum = (TextView) ret.findViewById(R.id.int_deal_num);
			TextView payGet = (TextView) ret.findViewById(R.id.int_deal_sz);
			TextView dealDate = (TextView) ret.findViewById(R.id.int_deal_date);
			TextView prjAmount = (TextView) ret.findViewById(R.id.int_deal_balance);
			ImageView dealImg = (ImageView) ret.findViewById(R.id.int_deal_img);
			TextView ivnTit = (TextView) ret.findViewById(R.id.int_info_tit);
			
			String remark = data.get(position).get("remark").toString();
			String sz = data.get(position).get("sz").toString();
			String type = data.get(position).get("type").toString();
			// A key missing from the map makes toString throw NullPointerException, which the
			// catch swallows, so later fields stay as the layout left them.
			dealNum.setText(data.get(position).get("number").toString());
			prjName.setText(remark);
			prjAmount.setText(data.get(position).get("balance").toString());
			if(position == 0){
				// 0 is View.VISIBLE, so the title shows only above the first row.
				ivnTit.setVisibility(0);
			}
			//按收支正负选择图标
			if(sz.indexOf("-")>-1){
				dealImg.setBackgroundResource(R.drawable.int_fc);
			}else{
				dealImg.setBackgroundResource(R.drawable.int_sr);
			}
			
			payGet.setText(sz);
			dealDate.setText(data.get(position).get("date").toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	} 
}
