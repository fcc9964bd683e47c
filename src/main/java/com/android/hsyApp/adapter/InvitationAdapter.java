/*
 * Lists a customer's invited staff with phone, name, date and state, each row laid out as a
 * full-width left part plus a right part mRightWidth wide that a swipe reveals. Tapping the right
 * part shows a confirmation dialog and records that row's empId and position; confirming starts
 * MyRunnable, which sends an HTTP GET carrying the URL-encoded empId and reports back through
 * hander. A body of "1" makes the handler remove the recorded position from data and refresh the
 * list; any other body shows a connection-failure toast.
 */
package com.android.hsyApp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

// ListView中的数据适配器
public class InvitationAdapter extends BaseAdapter {

	private Context context = null;
	private List<HashMap<String, Object>> data;
	/**
	 * Outer reference the handler uses to call notifyDataSetChanged.
	 */
	InvitationAdapter adapte = this;
	/**
	 * Width of the swipe-revealed right panel, passed straight to LayoutParams as pixels.
	 */
	private int mRightWidth = 0;
	private String custId;
	/**
	 * empId and delParamInt are shared by the click handler, the worker thread and hander, and
	 * hold the last row whose right panel was tapped; a second tap before the response arrives
	 * changes which row gets removed.
	 */
	private String empId;
	private int delParamInt; //删除时根据参数修改原data数据

	// 自定义构造函数 Adapter
	public InvitationAdapter(Context context,
			List<HashMap<String, Object>> data, int rightWidth, String custId) {
		this.context = context;
		this.data = data;
		this.mRightWidth = rightWidth;
		this.custId = custId;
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
					R.layout.invitation_list, null);
			
			//手机
			TextView empPhone = (TextView)convertView.findViewById(R.id.emp_phone);
			
			//姓名
			TextView empName = (TextView)convertView.findViewById(R.id.emp_name);
			
			//时间
			TextView empDate = (TextView)convertView.findViewById(R.id.emp_date);
			
			//状态
			TextView empState = (TextView)convertView.findViewById(R.id.emp_state);
			
			
			empPhone.setText(data.get(position).get("empPhone").toString());
			empName.setText(data.get(position).get("empName").toString());
			empDate.setText(data.get(position).get("empDate").toString());
			empState.setText(data.get(position).get("empState").toString());
			
			LinearLayout item_left = (LinearLayout) convertView
					.findViewById(R.id.inv_item_left);
			RelativeLayout item_right = (RelativeLayout) convertView
					.findViewById(R.id.inv_item_right);
			// 左侧部分占满整个宽度
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			item_left.setLayoutParams(lp1);

			// 右侧部分的宽度由构造参数 rightWidth 决定，左滑时显示
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
			item_right.setLayoutParams(lp2);

			item_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// showDialog returns as soon as the dialog is shown, so empId and delParamInt
					// below are set before the user can confirm.
					showDialog();
					empId = data.get(position).get("empId").toString();
					delParamInt = position;
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}
	
	
	//===============================解绑店员===============================================
	
	private Handler hander = new Handler() {
		// hander is built with the Looper of the thread that constructs the adapter, so that
		// thread needs a Looper, and the list changes here run on it rather than on MyRunnable's
		// thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "解绑成功", 1000).show();
				// Removes by index delParamInt; example: after unbinding the row at position 2 in
				// a 5-row list, rows 3 and 4 shift to 2 and 3 before the refresh.
				data.remove(delParamInt);
				adapte.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(context, "服务器连接失败", 1000).show();
				break;
			}
		}
	};

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您确定解绑该店员吗");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// MyRunnable is a Thread subclass, so start runs the request off the
						// dialog's thread.
						MyRunnable mr = new MyRunnable();
						mr.start();
					}
				});
		builder.setNeutralButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}


	public class MyRunnable extends Thread {
		public void run() {
			try {
				StringBuilder rsb = new StringBuilder(
						"http://www.app.example/student_relieveInvite.action?tra.assCustId=");
				// URLEncoder with UTF-8 escapes the id for use in the query string.
				rsb.append(URLEncoder.encode(empId, "UTF-8"));
				HttpGet request = new HttpGet(rsb.toString());
				HttpClient client = new DefaultHttpClient();

				// http.connection.timeout limits only the connect phase, to 10000 ms.
				client.getParams()
						.setParameter("http.connection.timeout", 10000);

				HttpResponse res = client.execute(request);
				String result = EntityUtils.toString(res.getEntity());

				// Only the exact body "1" counts as success.
				if (result.equals("1")) {
					hander.sendEmptyMessage(0);
				} else {
					hander.sendEmptyMessage(1);
				}
			} catch (Exception e) {

				// Network or encoding failures are only printed; no message reaches hander, so the
				// user sees no toast.
				e.printStackTrace();
			}
		}
	}
}
