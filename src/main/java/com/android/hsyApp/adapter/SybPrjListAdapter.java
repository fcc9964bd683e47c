/*
 * Renders each project map as a row showing name, rate, term and remaining amount. Tapping the row
 * opens PrjInfoMainActivity for that project. A fresh row is inflated on every call.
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
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;
import com.android.hsyApp.util.PublicClass;

import java.util.HashMap;
import java.util.List;

public class SybPrjListAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> data;
	private Context context;

	public SybPrjListAdapter(Context context, List<HashMap<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;

	}

	public SybPrjListAdapter(Context context) {
		super();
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
					R.layout.syb_prj_list, null);
			TextView prjName = (TextView) convertView
					.findViewById(R.id.syb_prj_name);
			TextView prjRate = (TextView) convertView
					.findViewById(R.id.syb_prj_rate);
			TextView prjMonth = (TextView) convertView
					.findViewById(R.id.syb_prj_month);
			TextView prjBalance = (TextView) convertView
					.findViewById(R.id.syb_prj_balance);

			prjName.setText(data.get(position).get("name").toString());
			// Values are formatted by concatenation. For example, rate "9" shows "9%" and month
			// "12" shows "12期", while the amount is passed through PublicClass.changeNum and
			// prefixed with "￥".
			prjRate.setText(data.get(position).get("rate").toString() + "%");
			prjMonth.setText(data.get(position).get("month").toString() + "期");
			prjBalance.setText("￥"
					+ PublicClass.changeNum(data.get(position).get("amount")
							.toString()));

			// The whole row is the tap target. The "prjId" extra is read from data at tap time
			// through the captured position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("prjId", data.get(position).get("prjId")
							.toString());
					intent.setClass(context, PrjInfoMainActivity.class);
					context.startActivity(intent);
				}
			});

		} catch (Exception e) {
			// A missing key or a failing conversion is only logged. The partly filled row is still
			// returned so the list has a view for that position.
			e.printStackTrace();
		}
		return convertView;
	}

}
