/*
 * Renders each entry of data as a map_type_list row holding a GridView, whose own
 * MapTypeGridAdapter gets the same activity and flag. The row's grid_data value is parsed as a
 * JSON array of arrays, each inner array giving an id, a name and a colour in that order, one grid
 * cell per inner array.
 */
package com.android.hsyApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.android.hsyApp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

// ListView中的数据适配器
public class MapTypeAdapter extends BaseAdapter {

	private Context context = null;
	private List<HashMap<String, Object>> data;
	private Activity activaty;
	private int flag; //mapActivity与mapSearch     1 map 2 search

	// 自定义构造函数 Adapter
	public MapTypeAdapter(Context context,
			List<HashMap<String, Object>> data, Activity activaty,int flag) {
		this.context = context;
		this.data = data;
		this.activaty = activaty;
		this.flag = flag;
	}

	public MapTypeAdapter(Context context) {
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
					R.layout.map_type_list, null);
			
			//gridView 适配器
			GridView gridView = (GridView)convertView.findViewById(R.id.map_gridView);
			
			List<HashMap<String, Object>> gridData = new ArrayList<HashMap<String, Object>>();
			// The grid adapter is attached while its list is still empty; the notifyDataSetChanged
			// call after the loop makes the grid show the parsed entries.
			MapTypeGridAdapter gridAdapter = new MapTypeGridAdapter(context,gridData,activaty,flag);
			gridView.setAdapter(gridAdapter);
			
			// Example: grid_data [[5,"Park","red"]] yields one map with grid_id 5, grid_name Park
			// and grid_color red.
			JSONArray array = new JSONArray(data.get(position).get("grid_data").toString());
			// Malformed grid_data throws a JSONException that stops the loop, so the entries
			// parsed so far stay in gridData and the notify call is skipped.
			for(int i = 0; i < array.length(); i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("grid_id", array.getJSONArray(i).get(0));
				map.put("grid_name", array.getJSONArray(i).get(1));
				map.put("grid_color", array.getJSONArray(i).get(2));
				gridData.add(map);
			}
			gridAdapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

}
