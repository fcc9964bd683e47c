/*
 * Lists account transactions from data, one inflated inv_info_list row per entry showing the
 * number, remark, amount string sz and date. The row icon is chosen from type and the sign in sz:
 * type "0" picks one pair of icons by whether sz contains a minus, type "2" picks a single icon,
 * and any other type picks a second pair by the same minus test.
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

public class InvInfoAdapter extends BaseAdapter {

	private Context context = null;
	private List<HashMap<String, Object>> data;

	// 自定义构造函数 Adapter
	public InvInfoAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	public InvInfoAdapter(Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.inv_info_list, null);

			// 项目名称
			TextView prjName = (TextView) convertView
					.findViewById(R.id.inv_remark);

			// 投资编号
			TextView dealNum = (TextView) convertView.findViewById(R.id.inv_num);

			// 收入或加息额
			TextView payGet = (TextView) convertView.findViewById(R.id.inv_sz);

			// 时间
			TextView dealDate = (TextView) convertView
					.findViewById(R.id.inv_date);

			// 类型图片
			ImageView dealImg = (ImageView) convertView
					.findViewById(R.id.inv_img);

			// Keys number, remark, sz, date and type must all be present and non-null; a null
			// value throws and leaves the later fields unset.
			dealNum.setText(data.get(position).get("number").toString());
			prjName.setText(data.get(position).get("remark").toString());

			// sz is both shown and used below to choose the icon.
			String sz = data.get(position).get("sz").toString();
			  payGet.setText(sz);
				String trueDate = data.get(position).get("date").toString();
				
				String type = data.get(position).get("type").toString();
				
				
				//type类型   0 为 投资记录  1 为 收入支出  2为  护保账户交易记录
				if (data.get(position).get("type").toString().equals("0")) {
					// The sign test is textual: "-150.00" contains "-" and gets deal_dj, while
					// "150.00" gets deal_jd.
					if (sz.indexOf("-") > -1) {
						dealImg.setBackgroundResource(R.drawable.deal_dj);
					} else {
						dealImg.setBackgroundResource(R.drawable.deal_jd);
					}
				}else{
					// Type "2" ignores the sign of sz.
					if(type.equals("2")){
						dealImg.setBackgroundResource(R.drawable.deal_bao);
					}else{
						// Same minus check as for type "0"; for example type "1" with "-20" gets
						// deal_zc, and with "20" gets deal_sr.
						if (sz.indexOf("-") > -1) {
							dealImg.setBackgroundResource(R.drawable.deal_zc);
						} else {
							dealImg.setBackgroundResource(R.drawable.deal_sr);
						}
					}
				}

				
				
				
				
				dealDate.setText(trueDate);

				

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

}
