/*
 * Shows a customer's account balances, income figures and a chart of per-day values fetched from
 * the server, and can start an investment through a second request. onResume starts MyRunnable,
 * which downloads a JSON array off the main thread and posts it to hander as message 0. hander
 * fills the text fields, builds the chart once, then schedules message 3, which adds one PicView
 * marker per chart point. Touch coordinates saved by onTouchListener are read by the click
 * listener ol to choose which marker is visible, and network failures post message 1, shown as a
 * Toast.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.util.MagicScrollView;
import com.android.hsyApp.util.MagicTextView;
import com.android.hsyApp.util.SysApplication;
import com.android.hsyApp.util.chart.LineCharInit;
import com.android.hsyApp.util.chart.LineGraphView;
import com.android.hsyApp.util.chart.PicView;
import com.android.hsyApp.web.HftxInvestActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class MySlbActivity extends Activity{

	/**
	 * Read from the "hsy_parm" preferences; when absent it becomes the empty string and is still
	 * sent in both request URLs.
	 */
	private String custId;
	private MagicScrollView mScrollView;
	private MagicTextView yesterdayTotal;
	private MagicTextView allTotal;
	private TextView extremeIncome;
	private TextView incomeTotal;
	private ProgressDialog progressDialog;

	private LineGraphView graphView;
	/**
	 * Parsed from element 4 of the response and replaced on every load, but the chart is built
	 * from it only on the first load.
	 */
	double[] data; 
	private RelativeLayout layout;

	/**
	 * Holds one marker per chart point, in the order of graphView.getContentList(); filled once by
	 * message 3 and never cleared.
	 */
	private List<PicView> picList = new ArrayList<PicView>();
	private List<Map<String, Object>> contentList;//存放D个点的数据List
	/**
	 * Set by message 3 once the chart and markers exist; after that, loads only refresh the four
	 * text fields and leave the chart as it is.
	 */
	private boolean slbDataFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_slb);
		SysApplication.getInstance().addActivity(this);
		SharedPreferences sharedPreferences = getSharedPreferences("hsy_parm",Activity.MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");//用户id
		mScrollView = (MagicScrollView) findViewById(R.id.magic_scroll);
		yesterdayTotal = (MagicTextView) findViewById(R.id.yesterday_total);
		allTotal = (MagicTextView) findViewById(R.id.all_total);
		extremeIncome = (TextView) findViewById(R.id.extreme_income);
		incomeTotal = (TextView) findViewById(R.id.income_total);
		mScrollView.AddListener(yesterdayTotal);
		mScrollView.AddListener(allTotal);
		progressDialog = ProgressDialog.show(MySlbActivity.this,
				"请稍等", "正在读取数据...", true);
		findViewById(R.id.go_slb_info).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MySlbActivity.this, SlbInfoActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.go_slb).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new goSlbRunnable().start();
			}
		});
	};

	@Override
	protected void onResume() {
		// Reloads each time the screen returns to the foreground, not only after onCreate.
		new MyRunnable().start();
		super.onResume();
	};

	/** 读取朋友钱袋信息结果 */
	private Handler hander = new Handler() {
		// Message 0 carries the JSON array: indexes 0 and 1 go to the animated fields, 2 and 3 are
		// shown as text, 4 holds chart values and 5 the matching day labels. Message 1 shows
		// msg.obj, or a fixed timeout text when obj is null. A parse error is only printed and
		// leaves the screen unchanged.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONArray obj = new JSONArray(msg.obj.toString());

					JSONArray nums = obj.getJSONArray(4);
					JSONArray days = obj.getJSONArray(5);
					String[] daydata = new String[nums.length()];
					data = new double[days.length()];

					// The loop is bounded by the day list's length, so the value list must have at
					// least as many entries.
					for (int i = 0; i < data.length; i++) {
						data[i] = Double.parseDouble(nums.get(i).toString());
						daydata[i] = days.get(i).toString(); 
					}

					yesterdayTotal.setValue(Double.parseDouble(obj.get(0).toString()));//前一个交易日账户余额
					allTotal.setValue(Double.parseDouble(obj.get(1).toString()));//账户全部余额
					extremeIncome.setText(obj.get(2).toString());//朋友钱袋预期收益
					incomeTotal.setText(obj.get(3).toString());//历史项目投资收益

					if(!slbDataFlag){
						layout = (RelativeLayout) findViewById(R.id.graph);

						graphView = (LineGraphView) LineCharInit.init(MySlbActivity.this,data, daydata, Color.parseColor("#feac17"), Color.argb(128, 254, 232, 226));
						layout.addView(graphView);

						layout.setOnTouchListener(onTouchListener);
						layout.setOnClickListener(ol);
					}
					// Markers are built 700 ms later from the chart that has just been added to
					// the layout.
					Message msgTe = new Message();
					msgTe.what = 3;
					hander.sendMessageDelayed(msgTe, 700);
					mScrollView.sendScroll(1, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 3:
				if(!slbDataFlag){
					contentList = graphView.getContentList();
					// Starts the selection on the last point, whose marker is the only one left
					// visible below.
					flagi = contentList.size()-1;
					for(int i=0;i<contentList.size();i++){
						PicView pv = new PicView(MySlbActivity.this,graphView.getContentList().get(i),Color.parseColor("#feac17"));
						if(i!=contentList.size()-1)
							pv.setVisibility(View.GONE);
						picList.add(pv);
						layout.addView(pv);
					}
				}
				slbDataFlag = true;
				break;

			case 1:
				Toast.makeText(MySlbActivity.this, msg.obj != null ? msg.obj.toString() : "服务器连接超时", 1000).show();
				break;

			}
		};
	};

	public class MyRunnable extends Thread {
		@Override
		public void run() {
			try {
				// Connection timeout is 10000 ms; any exception posts message 1, and the dialog is
				// dismissed either way.
				HttpGet request = new HttpGet("http://www.invest-app.example/project_mobileSlbInfo.action?cust.id=" + custId
						+ "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());

				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				hander.sendMessage(msg);

			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		};
	};

	public class goSlbRunnable extends Thread {
		@Override
		public void run() {
			// A body equal to "1007" is sent as message 1 with its text for the Toast; any other
			// body is passed on to the next screen.
			HttpGet request = new HttpGet("http://www.invest-app.example/project_slb.action?cust.id=" + custId);
			try {
				Message msg = new Message();
				msg.what =1;
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String ress = EntityUtils.toString(res.getEntity());
				if(ress.equals("1007")){
					msg.obj = "投资失败，项目可能已经满标，请刷新页面重试。";
					hander.sendMessage(msg);
				}else{
					Intent intent = new Intent();
				    // The body is URL-encoded in UTF-8 before going to HftxInvestActivity as
				    // "url", with flag "slbInv".
				    ress = URLEncoder.encode(ress, "utf-8");
				    intent.putExtra("url", ress);
				    intent.putExtra("flag", "slbInv");
				    intent.setClass(MySlbActivity.this, HftxInvestActivity.class);
				    startActivity(intent);
				}
			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		};
	};

	/**-----------------下面方法处理点击 点弹出对话框效果-------------------**/
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Returning false lets the same gesture reach the layout's click listener, which reads the
		// coordinates stored here.
		public boolean onTouch(View view, MotionEvent event) {
			place_x = event.getX();
			place_y = event.getY();
			return false;
		}
	};
	//-------------------------滑动点 显示 具体内容图片---------------------------------
	private float place_x,place_y;private int flagi;
	/**
	 * Shows the marker of the first point whose markerX plus 116 lies within 35 pixels of the last
	 * touch x, hiding the others. Example: markerX 100 gives 216, so a touch at 240 (difference
	 * 24) selects it and one at 260 (44) does not. With no match, the marker at flagi, the
	 * previous selection, is shown again.
	 */
	View.OnClickListener ol = new View.OnClickListener() {		
		@Override
		public void onClick(View arg0) {
			contentList = graphView.getContentList();
			// Ignores clicks until message 3 has created a marker for every point.
			if(picList.isEmpty() || picList.size()<contentList.size()){
				return;
			}
			boolean ifZero = false;
			for(int i=0;i<contentList.size();i++){
				Map<String, Object> resMap = contentList.get(i);
				float x =  (Float)resMap.get("markerX");
				float y =  (Float)resMap.get("markerY");
				if(Math.abs(x+116-place_x)<35){
					if(!ifZero){
						picList.get(i).setVisibility(View.VISIBLE);
						ifZero = true;flagi=i;
					}
				}else{
					picList.get(i).setVisibility(View.GONE);
				}
			}
			if(!ifZero){
				picList.get(flagi).setVisibility(View.VISIBLE);
			}
		}
	};

}
