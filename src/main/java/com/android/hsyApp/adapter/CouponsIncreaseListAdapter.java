/*
 * Lists rate-increase coupons for IncreaseCardActivity and returns the user's pick to whoever
 * started that activity. Each row shows a date range, a number and a message, and its check image
 * is visible when coupIdFlag is not "0". A click toggles that row. Deselecting returns coupId,
 * coupNum and amount as "0"; selecting hides the previously checked image and returns the row's
 * own values. Either way the result is set to RESULT_OK and the activity finishes. map is a
 * position-to-view table that getView consults before building a row.
 */
package com.android.hsyApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.prjIndex.IncreaseCardActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponsIncreaseListAdapter extends BaseAdapter {

	/**
	 * Keyed by list position. When it holds a view for a position, getView returns that view
	 * instead of binding a new one.
	 */
	public Map<Integer, View> map = new HashMap<Integer, View>();
	/**
	 * -1 means no coupon is selected; otherwise it holds the position of the checked row.
	 */
	public Integer state = -1;
	private Context context;
	private List<HashMap<String, Object>> data;
	/**
	 * The image of the currently checked row, kept so that selecting another row can hide it
	 * first.
	 */
	private ImageView trueck;
	private IncreaseCardActivity activity;

	public CouponsIncreaseListAdapter(Context context, IncreaseCardActivity activity) {
		super();
		this.context = context;
		this.activity = activity;
	}

	public CouponsIncreaseListAdapter(Context context, List<HashMap<String, Object>> data, IncreaseCardActivity activity) {
		this.context = context;
		this.data = data;
		this.activity = activity;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.coupons_list_new, null);
			// Once the table holds as many entries as the data has rows, every position is served
			// from it. Otherwise only positions missing from it are built.
			if (map.size() < data.size()) { // 如果缓存的长度小于数据的长度

				if (!map.containsKey(position)) {// 如果缓存中不包含当前位置的View
					TextView coupDate = (TextView) convertView.findViewById(R.id.coupons_date);
					TextView unit = (TextView) convertView.findViewById(R.id.coupons_unit);
					TextView coupnum = (TextView) convertView.findViewById(R.id.coupons_num);
					TextView couponsMsg = (TextView) convertView.findViewById(R.id.coupons_msg);
					final ImageView ck = (ImageView) convertView.findViewById(R.id.coupons_cb);

					// The tag mirrors the check: "1" is checked and visible, "0" is hidden. The
					// click handler reads the tag, not the visibility.
					if (data.get(position).get("coupIdFlag").toString().equals("0")) {
						ck.setTag("0");
						trueck = null;
						ck.setVisibility(View.GONE);
					} else {
						ck.setTag("1");
						ck.setVisibility(View.VISIBLE);
						trueck = ck;
						state = position;
					}

					// Type "1" keeps the layout's default unit; any other type shows "%".
					if (!data.get(position).get("coupType").toString().equals("1")) {
						unit.setText("%");
					}

					coupDate.setText(data.get(position).get("coupDate").toString() + " ~ " + data.get(position).get("coupDateEnd").toString());
					coupnum.setText(data.get(position).get("coupNum").toString());
					couponsMsg.setText(data.get(position).get("coupMsg").toString());

					// 加息券选择
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent result = new Intent();
							if (ck.getTag().equals("1")) {
								ck.setTag("0");
								ck.setVisibility(View.GONE);
								trueck = null;
								state = -1;
								result.putExtra("coupId", "0");
								result.putExtra("coupNum", "0");
								result.putExtra("amount", "0");
							} else {
								ck.setTag("1");
								// Hides the previous check before showing this one, so at most one
								// check is visible.
								if (trueck != null) {
									trueck.setTag("0");
									trueck.setVisibility(View.GONE);

								}
								ck.setVisibility(View.VISIBLE);
								trueck = ck;
								state = position;
								result.putExtra("coupId", data.get(position).get("coupId").toString());
								result.putExtra("coupNum", data.get(position).get("coupNum").toString());
								result.putExtra("amount", data.get(position).get("amount").toString());
							}

							// The result goes to the activity that started IncreaseCardActivity,
							// and every click finishes that screen.
							activity.setResult(Activity.RESULT_OK, result);
							activity.finish();
						}
					});
				} else {
					convertView = map.get(position);
				}
			} else {
				convertView = map.get(position);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
