/*
 * Shows a customer's account figures and a chart of dated values for a second account type, and
 * routes the buy, sell, info and project-list buttons to other screens. Each onResume starts
 * MyRunnable, which fetches a JSON array and posts it to hander as message 0. hander removes any
 * earlier chart and markers, draws a new chart and schedules message 3 to add one PicView per
 * point. The buy button checks sybType; unless it is "1", typeRunnable asks the server and message
 * 2 opens either the buy screen or the opening page. The touch position saved by onTouchListener
 * drives marker selection in ol.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.prjIndex.SybPrjListActivity;
import com.android.hsyApp.util.Blur;
import com.android.hsyApp.util.MagicScrollView;
import com.android.hsyApp.util.MagicTextView;
import com.android.hsyApp.util.chart.LineCharInit;
import com.android.hsyApp.util.chart.LineGraphView;
import com.android.hsyApp.util.chart.PicView;
import com.android.hsyApp.web.OpenSybActivity;

import java.text.DecimalFormat;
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

public class MySybActivity extends Activity{
	
	private String custId;
	private MagicScrollView mScrollView;
	private MagicTextView yesterdayTotal;
	private MagicTextView allTotal;//syb全部余额
	private TextView extremeIncome;
	private TextView incomeTotal;
	private ProgressDialog progressDialog;
	
	LineGraphView graphView;
	double[] data; 
	private RelativeLayout layout;
	
    List<PicView> picList = new ArrayList<PicView>();
    private ImageView mainImg;
    /**
     * Read once in onCreate with default "0"; message 2 writes the preference but not this field,
     * so a new value takes effect only when the activity is created again.
     */
    public String sybType;//0，没开通
	/**
	 * Used by message 2 to store the status returned by typeRunnable.
	 */
	public SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_syb);
		SharedPreferences sharedPreferences = getSharedPreferences("hsy_parm",Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		custId = sharedPreferences.getString("custId", "");
		sybType = sharedPreferences.getString("sybType", "0");
		mScrollView = (MagicScrollView) findViewById(R.id.magic_scroll);
		yesterdayTotal = (MagicTextView) findViewById(R.id.yesterday_total);
		extremeIncome = (TextView) findViewById(R.id.extreme_income);
		incomeTotal = (TextView) findViewById(R.id.income_total);
		allTotal = (MagicTextView) findViewById(R.id.all_total);
		mainImg = (ImageView) findViewById(R.id.main_img);
		progressDialog = ProgressDialog.show(MySybActivity.this,
				"请稍等", "正在读取数据...", true);
		mScrollView.AddListener(yesterdayTotal);
		mScrollView.AddListener(allTotal);
		bindClick();
	};
	
	@Override
	protected void onResume() {
		// mainImg is made visible whenever the buy or sell screen is opened; on return it is
		// passed to Blur.goneBackImage before the data reload starts.
		Blur.goneBackImage(mainImg);
		new MyRunnable().start();
		super.onResume();
	};
	
	/** 绑定点击事件 */
	public void bindClick() {
		// With sybType "1" the buy screen opens directly with flag "in"; otherwise the server is
		// asked first and message 2 decides.
		findViewById(R.id.purchase).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!sybType.equals("1")){
					new typeRunnable().start();
				}else{
					Intent intent = new Intent();
					intent.putExtra("flag", "in");
					intent.setClass(MySybActivity.this, SybInOutActivity.class);
					startActivity(intent);
					Blur.makeClassAction(MySybActivity.this, mainImg);
					mainImg.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Sell opens the same screen with flag "out" and does no status check.
		findViewById(R.id.sell_out).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("flag", "out");
				intent.setClass(MySybActivity.this, SybInOutActivity.class);
				startActivity(intent);
				Blur.makeClassAction(MySybActivity.this, mainImg);
				mainImg.setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(R.id.go_syb_info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MySybActivity.this, SybInfoActivity.class);
				startActivity(intent);
			}
		});
		//项目详情信息
		findViewById(R.id.go_way).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MySybActivity.this, SybPrjListActivity.class);
				startActivity(intent);
			}
		});
	};
	
	/** 读取朋友钱袋信息结果 */
	private Handler hander = new Handler() {
		// Message 0 carries the JSON array: index 0 a rate, 1 and 3 numbers for the animated
		// fields, 2 plain text, and 4 a flat list of label/value pairs. Message 1 shows a fixed
		// timeout Toast, and message 2 handles the opening-status reply. A parse error is only
		// printed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONArray obj = new JSONArray(msg.obj.toString());

					JSONArray nums = obj.getJSONArray(4);
					// Element 4 alternates day label and value, so each array gets half the
					// entries. Example: ["d1","1.5","d2","2.0"] gives daydata [d1, d2] and data
					// [1.5, 2.0]; even indexes fill labels and odd ones fill values.
					String[] daydata = new String[nums.length()/2];
					data = new double[nums.length()/2];

					for (int i = 0; i < nums.length(); i++) {
						if(i%2>0){
							data[i/2] = Double.parseDouble(nums.get(i).toString());
						}else{
							daydata[i/2] = nums.get(i).toString();
						}
					}

					yesterdayTotal.setValue(Double.parseDouble(obj.get(3).toString()));//收益进入账户的收益
					allTotal.setValue(Double.parseDouble(obj.get(1).toString()));//账户全部余额
					DecimalFormat df = new DecimalFormat("0.000");  
					// Shows 100 × element 0 / 360 with three decimals; for example, 0.036 gives
					// 3.6 / 360, shown as 0.010.
					extremeIncome.setText(df.format(100*Double.parseDouble(obj.get(0).toString())/360)+"");//预估年化收益率
					incomeTotal.setText(obj.get(2).toString());//历史项目投资收益

					layout = (RelativeLayout) findViewById(R.id.graph);
					// Drops a marker build still pending from an earlier load, so the message sent
					// below adds markers only once for the new chart.
					hander.removeMessages(3);
					// Old chart and markers are removed so that reloading on every resume doesn't
					// stack views in the layout.
					if (graphView != null) {
						layout.removeView(graphView);
					}
					for (PicView oldPv : picList) {
						layout.removeView(oldPv);
					}
					picList.clear();

					graphView = (LineGraphView) LineCharInit.init(MySybActivity.this,data, daydata, Color.parseColor("#2676e6"), Color.argb(50, 38, 118, 230));
					layout.addView(graphView);
					
					layout.setOnTouchListener(onTouchListener);
					layout.setOnClickListener(ol);
					Message msgTe = new Message();
					msgTe.what = 3;
					hander.sendMessageDelayed(msgTe, 700);
					mScrollView.sendScroll(1, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 3:
				contentList = graphView.getContentList();
				// The last point's marker starts as the selection and is the only one left
				// visible.
				flagi = contentList.size()-1;
				for(int i=0;i<contentList.size();i++){
					PicView pv = new PicView(MySybActivity.this,graphView.getContentList().get(i),Color.parseColor("#2676e6"));
					if(i!=contentList.size()-1)
						pv.setVisibility(View.GONE);
					picList.add(pv);
					layout.addView(pv);
				}
				break;

			case 1:
				Toast.makeText(MySybActivity.this, "服务器连接超时", 1000).show();
				break;
				
			case 2:
				// A reply of "1" is stored and leads to the buy screen; any other reply is stored
				// as "0" and passed as "webUrl" to OpenSybActivity.
				if(msg.obj.toString().equals("1")){
					editor.putString("sybType", "1");
					editor.commit();
					try {
						Intent intent = new Intent();
						intent.putExtra("flag", "in");
						intent.setClass(MySybActivity.this, SybInOutActivity.class);
						startActivity(intent);
						Blur.makeClassAction(MySybActivity.this, mainImg);
						mainImg.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					editor.putString("sybType", "0");
					editor.commit();
					Intent intent = new Intent();
					intent.putExtra("webUrl", msg.obj.toString());
					intent.setClass(MySybActivity.this, OpenSybActivity.class);
					startActivity(intent);
				}
				break;

			}
		};
	};
	

	public class MyRunnable extends Thread {
		@Override
		public void run() {
			// Connection timeout is 10000 ms; a failure posts message 1, and the dialog is
			// dismissed either way.
			try {
				HttpGet request = new HttpGet("http://www.invest-app.example/project_mobileSybPerInfo.action?c.custId=" + custId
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

	/** 获取开通 朋友钱袋 的状态:"1" 已开通，否则返回开通页面地址 */
	private class typeRunnable extends Thread{
		@Override
		public void run() {
			// Same request pattern as MyRunnable but without a progress dialog; the raw body goes
			// to hander as message 2.
			try {
				HttpGet request = new HttpGet("http://www.invest-app.example/project_openAutoInvestPlan.action?c.custId=" + custId
						+ "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());

				Message msg = new Message();
				msg.what = 2;
				msg.obj = json;
				hander.sendMessage(msg);

			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	};
	
	//-------------------------滑动点 显示 具体内容图片---------------------------------
	private float place_x,place_y;int flagi;
	//-----提前创建 为了传递值
	private List<Map<String, Object>> contentList;

	/**
	 * Returning false keeps the click listener firing for the same touch, and that listener uses
	 * the coordinates saved here.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			place_x = event.getX();
			place_y = event.getY();
			return false;
		}
	};

	/**
	 * Selects the first point whose markerX + 116 lies within 35 pixels of the saved touch x and
	 * hides the rest. For example, markerX 200 matches touches strictly between 281 and 351. With
	 * no match, the marker at flagi, the earlier selection, is shown again.
	 */
	View.OnClickListener ol = new View.OnClickListener() {		
		@Override
		public void onClick(View arg0) {
			contentList = graphView.getContentList();
			// Clicks do nothing until message 3 has built a marker for every point.
			if(picList.isEmpty() || picList.size()<contentList.size()){
				return;
			}
			boolean ifZero = false;
			for(int i=0;i<contentList.size();i++){
				Map<String, Object> resMap = contentList.get(i);
				float x =  (Float)resMap.get("markerX");
				float y =  (Float)resMap.get("markerY");
				if(Math.abs(x+116-place_x)<35){//+35说明 点击的地方在这个图片正负35的区域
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
