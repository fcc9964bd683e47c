/*
 * Feeds a four-column grid of category cells, each built from a map holding grid_name, grid_id and
 * grid_color. getView inflates a fresh cell for each position and colours its text from the colour
 * code. It hides the divider lines on the right-hand column and on the final row, and wires a
 * click that depends on flag. With flag 0 the cell hands the name and id back to the hosting
 * activity and closes it. With flag 1 it opens the shop list for that category.
 */
package com.android.hsyApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.map.ShopListActivity;

import java.util.HashMap;
import java.util.List;

public class MapTypeGridAdapter extends BaseAdapter{
	private Context context;
	private List<HashMap<String, Object>> data;
	private Activity activaty;
	/**
	 * Selects the click behaviour: 0 returns a result to activaty, 1 starts the shop list, and any
	 * other value leaves cells with no click handler.
	 */
	private int flag;
	public MapTypeGridAdapter(Context context,List<HashMap<String,Object>> data,Activity activaty,int flag){
		this.context = context;
		this.data = data;
		this.activaty = activaty;
		this.flag = flag;
	}
	public MapTypeGridAdapter(Context context){
		this.context = context;
	}
	public int getCount() {
		return data.size();
	}

	public HashMap<String, Object> getItem(int position) {
		HashMap<String, Object> obj = data.get(position);
		return obj;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// A new view is inflated on every call and convertView is not reused, so each cell
			// starts with both divider lines visible before the checks below.
			convertView = LayoutInflater.from(context).inflate(R.layout.map_type_grid, null);
			TextView gridText = (TextView) convertView.findViewById(R.id.map_type_text);
			String gridColor = data.get(position).get("grid_color").toString();
			final String gridId = data.get(position).get("grid_id").toString();
			final String gridName = data.get(position).get("grid_name").toString();
			gridText.setText(gridName);
			// Codes 1 to 5 pick a colour and any other code keeps the layout's default text
			// colour; code 2 reads its colour from a resource instead of a Color constant.
			if(gridColor.equals("1")){//红
				gridText.setTextColor(android.graphics.Color.RED);
			}else if(gridColor.equals("2")){//橙
				gridText.setTextColor(context.getResources().getColor(R.drawable.orange));
			}else if(gridColor.equals("3")){//绿
				gridText.setTextColor(android.graphics.Color.GREEN);
			}else if(gridColor.equals("4")){//青
				gridText.setTextColor(android.graphics.Color.CYAN);
			}else if(gridColor.equals("5")){//蓝
				gridText.setTextColor(android.graphics.Color.BLUE);
			}
			
			// Hides the vertical divider on the last column (positions 3, 7, 11, ...) and on the
			// very last cell; with 6 items that is positions 3 and 5.
			if(position % 4 == 3 || position == data.size() -1){
				convertView.findViewById(R.id.v_line).setVisibility(View.INVISIBLE);
			}
			
			
			// leave is the size of the last row. With 10 items it is 2, so positions 8 and 9 lose
			// the bottom divider. With 8 items it is 0, bumped to 4, so positions 4 to 7 lose it.
			int leave = data.size() % 4;
			if(leave == 0)leave = 4;
			if(data.size() - position -1  < leave)convertView.findViewById(R.id.h_line).setVisibility(View.INVISIBLE);
			
			if(flag == 0){
				convertView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent result = new Intent();
						result.putExtra("name", gridName);
						result.putExtra("id", gridId);
						// -1 is Activity.RESULT_OK; finish delivers the name and id to the
						// caller's onActivityResult.
						activaty.setResult(-1, result);
						activaty.finish();
					}
				});
			}else if(flag == 1){
				convertView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ShopListActivity.class);
						// Square brackets are stripped from the name before it is passed on, so
						// "[Food]" becomes "Food"; the id goes through unchanged.
						intent.putExtra("name", gridName.replace("[", "").replace("]", ""));
						intent.putExtra("id", gridId);
						context.startActivity(intent);
					}
				});
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
