/*
 * Binds the user's coupons to coupons_list_new rows and picks the label, unit and background from
 * each coupon's type and state. coupType "1" is labeled 体验金, "3" is labeled 现金券, and any other
 * value is labeled 加息券 with a "%" unit. coupState "1" (used) and "2" (expired) grey the card and
 * overlay a stamp. Otherwise the background depends on the type. Only unused coupons of the third
 * kind get a click listener, which opens SendCardActivity with the coupon id under "ids".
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
import com.android.hsyApp.myIndex.SendCardActivity;
import com.android.hsyApp.util.TestFragment;

import java.util.HashMap;
import java.util.List;

public class CouponsListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> data;
	private TestFragment frag;

	public CouponsListAdapter(Context context, List<HashMap<String, Object>> data, TestFragment frag) {
		this.context = context;
		this.data = data;
		this.frag = frag;
	}

	public CouponsListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		HashMap<String, Object> item = data.get(position);
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// A new row is inflated on each call, so a click listener set for an unused coupon
			// never stays on a row reused for a used one.
			convertView = LayoutInflater.from(context).inflate(R.layout.coupons_list_new, null);

			View couponsAll = (View) convertView.findViewById(R.id.coupons_all);
			TextView couponsTypetText = (TextView) convertView.findViewById(R.id.coupons_type);
			TextView coupMsg = (TextView) convertView.findViewById(R.id.coupons_msg); // 券描述
			TextView coupDate = (TextView) convertView.findViewById(R.id.coupons_date);
			TextView unit = (TextView) convertView.findViewById(R.id.coupons_unit);
			TextView coupnum = (TextView) convertView.findViewById(R.id.coupons_num);
			ImageView coupImg = (ImageView) convertView.findViewById(R.id.coupons_img);

			// The same type test runs again below to pick the background of unused coupons, so the
			// two chains must stay in step.
			if (data.get(position).get("coupType").toString().equals("1")) {
				couponsTypetText.setText("体验金");
			} else if (data.get(position).get("coupType").toString().equals("3")) {
				couponsTypetText.setText("现金券");
			} else {
				couponsTypetText.setText("加息券");
				unit.setText("%");
			}

			coupMsg.setText(data.get(position).get("coupMsg").toString());
			coupDate.setText(data.get(position).get("coupDate").toString() + " ~ " + data.get(position).get("coupDateEnd").toString());
			coupnum.setText(data.get(position).get("coupNum").toString());

			// Read with toString, so a missing coupState throws. The catch below prints it, and
			// the row is returned partly filled.
			String coupState = data.get(position).get("coupState").toString();

			if (coupState.equals("1")) {// 已使用
				couponsAll.setBackgroundResource(R.drawable.int_quan_4);
				coupImg.setImageResource(R.drawable.couponsused);
				coupImg.setVisibility(View.VISIBLE);
			} else if (coupState.equals("2")) {// 已过期
				couponsAll.setBackgroundResource(R.drawable.int_quan_4);
				coupImg.setImageResource(R.drawable.couponsout);
				coupImg.setVisibility(View.VISIBLE);
			} else {// 未使用
				// Unused coupons: type "1" and type "3" get their own backgrounds and stay not
				// clickable.
				if (data.get(position).get("coupType").toString().equals("1")) {
					couponsAll.setBackgroundResource(R.drawable.int_quan_3);

				} else if (data.get(position).get("coupType").toString().equals("3")) {
					couponsAll.setBackgroundResource(R.drawable.int_quan_1);
				} else {
					couponsAll.setBackgroundResource(R.drawable.int_quan_2);

					// Only this branch makes a row clickable: an unused coupon whose type is
					// neither "1" nor "3".
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("ids", data.get(position).get("coupId").toString());
							intent.setClass(context, SendCardActivity.class);
							context.startActivity(intent);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
