/*
 * Shows a list of messages, each a map with title, content, date, flag and id. getView inflates a
 * row and picks one of two icons from the title text. It shows the round marker when flag is "0".
 * On tap it stores "1" in the row's map, refreshes the list and opens the message page in the
 * in-app web activity. The map is changed in place, so the caller's list sees the new flag too.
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
import com.android.hsyApp.util.RoundImageView;
import com.android.hsyApp.web.WebUsualActivity;

import java.util.HashMap;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	/**
	 * Self-reference so the anonymous click listener can reach notifyDataSetChanged on this
	 * adapter.
	 */
	MessageListAdapter adapte = this;
	private Context context;
	private List<HashMap<String, Object>> data;

	public MessageListAdapter(Context context) {
		this.context = context;
	}

	public MessageListAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.my_msg_list, null);
			TextView title = (TextView) convertView.findViewById(R.id.message_title);
			TextView content = (TextView) convertView.findViewById(R.id.message_content);
			TextView date = (TextView) convertView.findViewById(R.id.message_date);
			RoundImageView flag = (RoundImageView) convertView.findViewById(R.id.list_round);
			ImageView listPic = (ImageView)convertView.findViewById(R.id.list_pic);
			String titleText = data.get(position).get("title").toString();
			// Titles containing the keyword 放款 get the outgoing notice icon; all other titles get
			// the incoming one.
			if(titleText.indexOf("放款") > -1){
				listPic.setBackgroundResource(R.drawable.logo_notice_out);
			} else {
				listPic.setBackgroundResource(R.drawable.logo_notice_in);
			}
			title.setText(titleText);
			content.setText(data.get(position).get("content").toString());
			date.setText(data.get(position).get("date").toString());
			// Only flag "0" makes the marker visible; because the row is freshly inflated, any
			// other value keeps the visibility declared in the layout.
			if (data.get(position).get("flag").toString().equals("0")) {
				flag.setVisibility(View.VISIBLE);
			}
			convertView.findViewById(R.id.message_all).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Writing "1" before notifyDataSetChanged means the rebuilt row no longer
					// matches "0", so the marker is not shown again for this message.
					data.get(position).put("flag", "1");	
					adapte.notifyDataSetChanged();
					
					Intent intent = new Intent();
					intent.putExtra("webTitle", "消息");
					// The page address carries this row's id and the android mobile type as query
					// parameters, and webTitle supplies the page title.
					intent.putExtra("webUrl", "http://www.service-host.example/register_notice.action?sri.id="+data.get(position).get("id").toString()+"&c.mobileType=android");
					intent.setClass(context, WebUsualActivity.class);
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
