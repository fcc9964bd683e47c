/*
 * Lists system notices with a title, a date and an icon chosen from keywords in the title. Tapping
 * a notice opens WebUsualActivity with a URL built from the notice's "id". Rows are inflated anew
 * for each position.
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
import com.android.hsyApp.web.WebUsualActivity;

import java.util.HashMap;
import java.util.List;

public class SysMessageListAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> data;
	private Context context;

	public SysMessageListAdapter(Context context,
			List<HashMap<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;

	}

	public SysMessageListAdapter(Context context) {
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
					R.layout.sys_message_list, null);
			TextView title = (TextView) convertView
					.findViewById(R.id.message_title);
			TextView date = (TextView) convertView
					.findViewById(R.id.message_date);
			
			ImageView message_img = (ImageView) convertView.findViewById(R.id.message_img);
			
			// The title is kept in a local so that the same string drives both the text and the
			// icon choice.
			String textName=data.get(position).get("name").toString();
			title.setText(textName);
			date.setText(data.get(position).get("date").toString());

			// The checks run in this order and the first match wins. A title containing both "重要"
			// and "放假" gets logo_notice_2, and a title with none of the keywords falls back to
			// logo_notice_1.
			if(textName.indexOf("重要")>-1){
				message_img.setBackgroundResource(R.drawable.logo_notice_2);
			}else if(textName.indexOf("提前还款")>-1){
				message_img.setBackgroundResource(R.drawable.logo_notice_3);
			}else if(textName.indexOf("到期偿还本息")>-1){
				message_img.setBackgroundResource(R.drawable.logo_notice_4);
			}else if(textName.indexOf("放假")>-1){
				message_img.setBackgroundResource(R.drawable.logo_notice_5);
			}else{
				message_img.setBackgroundResource(R.drawable.logo_notice_1);
			}
			
			// 进入某一条消息详情
			View view_click =convertView
					.findViewById(R.id.message_all);
			// The listener is set on the message_all view rather than on the row itself. It reads
			// the notice id at tap time through the captured position.
			view_click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("webTitle","公告");
					// The id is appended to the query string unencoded, and mobileType is fixed to
					// android.
					intent.putExtra("webUrl","http://www.app.example/register_sysNotice.action?doc.id="
							+ data.get(position).get("id").toString()
							+ "&c.mobileType=android");
					intent.setClass(context, WebUsualActivity.class);
					context.startActivity(intent);
				}
			});

		} catch (Exception e) {
			// A failure is only logged, and whatever part of the row was bound is still returned.
			e.printStackTrace();
		}
		return convertView;
	}

}
