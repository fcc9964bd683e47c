/*
 * Lists managers and lets the user unbind one by tapping the right-hand pane of a row. The tap
 * stores the row's "id" and position in fields. The confirm button of the dialog then starts
 * MyRunnable, which calls the server off the UI thread. The result comes back through handler,
 * which removes the stored position from the list and refreshes the view. ids and delParamInt are
 * the state these steps share, so only one pending unbind is tracked at a time.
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

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyManagerAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> data;
	/**
	 * Kept so the handler's anonymous class can call notifyDataSetChanged on this adapter.
	 */
	MyManagerAdapter adapte = this;
	/**
	 * Width in pixels given to the right pane. The three-argument constructor leaves it at 0.
	 */
	private int mRightWidth = 0; 
	private String ids;
	/**
	 * Position to remove from data once the server confirms the unbind.
	 */
	private int delParamInt;
	private String custId;
	/*
	 * 构造方法
	 */
	public MyManagerAdapter(Context context,List<HashMap<String, Object>> data,int mRightWidth,String custId){
		this.context = context;
		this.data = data;
		this.mRightWidth = mRightWidth;
		this.custId = custId;
	}
	public MyManagerAdapter(Context context,List<HashMap<String, Object>> data,String custId){
		this.context = context;
		this.data = data;
		this.custId = custId;
	}
	
	/*
	 * 重写Baseadapter方法
	 */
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
		View ret=convertView;
		try {
			ret = LayoutInflater.from(context).inflate(R.layout.my_manager_list, null);
			TextView managerNo = (TextView) ret.findViewById(R.id.manager_no);
			TextView managerName = (TextView) ret.findViewById(R.id.manager_name);
			
			LinearLayout item_left = (LinearLayout) ret.findViewById(R.id.item_left);
			RelativeLayout item_right = (RelativeLayout) ret.findViewById(R.id.item_right);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			item_left.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
					LinearLayout.LayoutParams.FILL_PARENT);
			item_right.setLayoutParams(lp2);
			
			/*
			 * 解绑按钮
			 */
			item_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// showDialog only builds and shows the dialog, so the two fields below are set
					// before the user can tap confirm and start the request.
					showDialog();
					ids = data.get(position).get("id").toString();
					delParamInt = position;
				}
			});
			
			managerName.setText(data.get(position).get("name").toString());
			managerNo.setText(data.get(position).get("phone").toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	} 
	
	/*
	 * 确认解绑框
	 */
	public void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您确定要解绑吗");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MyRunnable myThread = new MyRunnable();
				myThread.start();
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * 解绑线程类
	 */
	public class MyRunnable extends Thread{
		@Override
		public void run(){
			try {
				// Sends the stored ids as the c.ids query parameter of a GET request.
				HttpGet request = new HttpGet("http://www.lending.example/fnc_unAuthoryFriend.action?c.ids="+
						ids);
				HttpClient client = new DefaultHttpClient();		 
				// The connection timeout is in milliseconds, so this is 10 seconds.
				client.getParams().setParameter("http.connection.timeout", 10000);
				HttpResponse res=client.execute(request);
				String result=EntityUtils.toString(res.getEntity());
				
				// Only a body of exactly "1" counts as success; any other body sends message 1. If
				// the request throws, no message is sent and no toast appears.
				if(result.equals("1")){
					handler.sendEmptyMessage(0);
				}else{
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	/*
	 * 处理UI
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Removes the row at the stored position, then refreshes the list so the row
					// disappears.
					data.remove(delParamInt);
					adapte.notifyDataSetChanged();
					Toast.makeText(context, "解绑成功", 1 * 1000).show();
					break;
				case 1:
					Toast.makeText(context, "服务器连接超时", 1 * 1000).show();
					break;
				}
		}
	};
}
