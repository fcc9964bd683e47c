/*
 * Lists cash coupons on the investment page, lets the user tick several, and keeps the page's
 * shown investment amount in step. Each position's row is built once from coupDate, coupDateEnd,
 * coupNum and coupMsg, then stored in map. Later calls for that position return the same view,
 * tick included. A click toggles the tick, adds the position to state or removes it, and adds or
 * subtracts coupNum from activaty.amountTrueVal. It then shows the new total in amountTrue and
 * hides moneyView. When activaty is null, a click only toggles the tick and state.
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
import com.android.hsyApp.prjIndex.PrjInvActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投资页面  现金券
 */
public class CouponsMoneyListAdapter extends BaseAdapter {


	private Context context;
	private List<HashMap<String, Object>> data;
	private PrjInvActivity activaty;
	/**
	 * Caches the built row per position. Because a view keeps its tick, reusing it keeps the
	 * selection while the list scrolls.
	 */
	public Map<Integer, View> map = new HashMap<Integer, View>();
	/**
	 * Holds the positions currently ticked, each mapped to true. Unticking removes the key, so the
	 * key set is the current selection.
	 */
	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	public CouponsMoneyListAdapter(Context context) {
		super();
		this.context = context;
	}

	public CouponsMoneyListAdapter(Context context, List<HashMap<String, Object>> data, PrjInvActivity activaty) {
		this.context = context;
		this.data = data;
		this.activaty=activaty;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.coupons_list, null);
			// Once map has an entry for every data row, each call returns the cached view. Before
			// then, a cached position is reused and a missing one is built and cached.
			if (map.size() < data.size()) { // 如果缓存的长度小于数据的长度

				if (!map.containsKey(position)) {// 如果缓存中不包含当前位置的View
					TextView view = (TextView)convertView.findViewById(R.id.coupons_name);
					TextView coupDate = (TextView) convertView.findViewById(R.id.coupons_date);
					TextView couponsType= (TextView)convertView.findViewById(R.id.coupons_type);
					TextView unit = (TextView) convertView.findViewById(R.id.coupons_unit);
					TextView coupDateEnd= (TextView)convertView.findViewById(R.id.coupons_date_end);
					TextView coupnum = (TextView) convertView.findViewById(R.id.coupons_num);
				    TextView couponsMsg=  (TextView)convertView.findViewById(R.id.coupons_msg);
				    final ImageView	ck = (ImageView)convertView.findViewById(R.id.coupons_cb);
					// Every row starts unticked; the click handler reads this tag to decide which
					// way to toggle.
					ck.setTag("0");
					couponsType.setText("现金券");
					unit.setText("元");
					coupDate.setText(data.get(position).get("coupDate").toString());
					coupDateEnd.setText(data.get(position).get("coupDateEnd").toString());
					coupnum.setText(data.get(position).get("coupNum").toString());
					couponsMsg.setText(data.get(position).get("coupMsg").toString());
						//现金券选择
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
										if( ck.getTag().equals("1")){
											ck.setTag("0");
											ck.setVisibility(View.GONE);
											state.remove(position);
											if (activaty == null) return; // MoneyCardActivity: no investing page
											// Example: amountTrueVal 1000.0 with coupNum "50"
											// becomes 950.0, shown as "投资金额:950.0".
											activaty.amountTrueVal=activaty.amountTrueVal-Double.parseDouble(data.get(position).get("coupNum").toString());
											activaty.amountTrue.setText("投资金额:"+activaty.amountTrueVal);
										}else{
											ck.setTag("1");
											ck.setVisibility(View.VISIBLE);
											state.put(position, true);
											if (activaty == null) return;
											// Example: amountTrueVal 1000.0 with coupNum "50"
											// becomes 1050.0.
											activaty.amountTrueVal=activaty.amountTrueVal+Double.parseDouble(data.get(position).get("coupNum").toString());
											activaty.amountTrue.setText("投资金额:"+activaty.amountTrueVal);
										}
										// Reached only when activaty is not null, because both
										// branches return earlier otherwise.
										activaty.moneyView.setVisibility(View.GONE);
						}
					});
					// Cached only after binding and wiring, so a reused view already carries its
					// listener and its current tick.
					map.put(position, convertView);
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
