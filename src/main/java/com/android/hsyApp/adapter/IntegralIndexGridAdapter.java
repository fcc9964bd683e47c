/*
 * Renders each points-exchange item in data as a grid cell from integral_grid_info, styling the
 * icon, button and title colour by the flag given to the constructor; values 1, 2 and 3 each pick
 * a scheme, and any other value keeps the layout's defaults. Each cell shows the item's title,
 * followed by its info and a fixed suffix. A tap checks custId on the IntegralIndexActivity passed
 * in: without a customer id it opens LoginNewActivity with loginFlag 1, otherwise it opens
 * IntegralExchangeActivity with flag, id, title and info.
 */
package com.android.hsyApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.Integral.IntegralExchangeActivity;
import com.android.hsyApp.Integral.IntegralIndexActivity;
import com.android.hsyApp.R;
import com.android.hsyApp.index.LoginNewActivity;

import java.util.HashMap;
import java.util.List;

// 积分兑换网格的数据适配器
public class IntegralIndexGridAdapter extends BaseAdapter {

	private Context context = null;
	private List<HashMap<String, Object>> data;
	/**
	 * Picks one colour scheme for every cell; the same value is forwarded to the exchange screen.
	 */
	private int flag;
	/**
	 * Read on each click for its custId, so login state is checked at tap time, not when the cell
	 * was built.
	 */
	private IntegralIndexActivity index;

	// 自定义构造函数 Adapter
	public IntegralIndexGridAdapter(Context context,
			List<HashMap<String, Object>> data, int flag,
			IntegralIndexActivity index) {
		this.context = context;
		this.data = data;
		this.flag = flag;
		this.index = index;
	}

	/**
	 * Leaves data, flag and index unset; getCount and getView need data, and the click handler
	 * needs index.
	 */
	public IntegralIndexGridAdapter(Context context) {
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
			// A new cell is inflated on every call; the recycled convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.integral_grid_info, null);
			
			ImageView intImg = (ImageView)convertView.findViewById(R.id.int_img);
			//按钮
			TextView intBtn = (TextView)convertView.findViewById(R.id.int_btn);
			
			//描述
			TextView intText = (TextView)convertView.findViewById(R.id.int_info);
			
			//标题
			TextView intTitle = (TextView)convertView.findViewById(R.id.int_title);
			if(flag == 1){
				intImg.setBackgroundResource(R.drawable.int_money);
				intBtn.setBackgroundResource(R.drawable.button_shape_int_green);
				intTitle.setTextColor(Color.parseColor("#37B1AE"));
			}else if (flag == 2){
				intImg.setBackgroundResource(R.drawable.int_wallet);
				intBtn.setBackgroundResource(R.drawable.button_shape_int_red);
				intTitle.setTextColor(Color.parseColor("#FF4000"));
			}else if (flag == 3){
				intImg.setBackgroundResource(R.drawable.int_ticket);
				intBtn.setBackgroundResource(R.drawable.button_shape_int_blue);
				intTitle.setTextColor(Color.parseColor("#40B8F0"));
			}
			
			// Kept as finals so the click handler sends exactly the text the cell shows.
			final String title = data.get(position).get("title").toString();
			final String info = data.get(position).get("info").toString();
			
			intTitle.setText(title);
			intText.setText(info + "益米兑换");
		
			
			
			// 未登录时跳转登录，否则跳转兑换页
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null or empty custId counts as not logged in.
					if (index.custId == null || index.custId.equals("")) {
						Intent i = new Intent();
						i.putExtra("loginFlag", 1);
						i.setClass(context, LoginNewActivity.class);
						context.startActivity(i);
					} else {
						Intent intent = new Intent();
						intent.putExtra("flag", flag);
						// id is read only at click time; a missing key throws inside onClick,
						// outside getView's try block.
						intent.putExtra("id", data.get(position).get("id").toString());
						intent.putExtra("title", title);
						intent.putExtra("info", info);
						intent.setClass(context, IntegralExchangeActivity.class);
						context.startActivity(intent);
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

}
