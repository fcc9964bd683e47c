/*
 * Shows the signed-in customer's investment summary and a monthly line chart. onCreate starts two
 * threads: one loads account totals and one loads monthly figures, and each posts its JSON to the
 * hander. The hander fills the amount fields and animated totals (message 0), or builds the chart
 * (message 2). Half a second after the chart is built it adds one point marker per data point
 * (message 3). Touch and click listeners on the chart then show the marker nearest the tap.
 * Pull-to-refresh reloads only the account totals.
 */
package com.android.hsyApp.myIndex.investment;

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
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.myIndex.InvInfoActivity;
import com.android.hsyApp.util.MagicScrollView;
import com.android.hsyApp.util.MagicTextView;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.chart.LineCharInit;
import com.android.hsyApp.util.chart.LineGraphView;
import com.android.hsyApp.util.chart.PicView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的投资
 */
public class MyInvestmentActivity extends Activity {

	private MagicScrollView mScrollView;
	private MagicTextView monthTotal,allTotal;
	private ProgressDialog progressDialog;//进度预加载
	private String custId;
	private TextView myAssetsB,myAssetsS,myAssetsF,myAssetsA;
	private RelativeLayout layout;
	private float place_x ;
	private float place_y ;
	/**
	 * One PicView per chart point, in the same order as graphView.getContentList(); filled by
	 * message 3.
	 */
	List<PicView> picList = new ArrayList<PicView>();
	private List<Map<String, Object>> contentList ;
	/**
	 * Index of the marker currently shown; it starts at the last point and falls back to it when a
	 * tap misses every point.
	 */
	int flagi;
	LineGraphView graphView;
	private Handler hander = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the loading dialog, including the chart and marker messages
			// and the refresh result.
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					// The animated total is principal plus interest plus frozen funds. For
					// example, BPri 1000, BInt 50 and frozen 200 give 1250; GInt is displayed but
					// not added in.
					Double totle = Double.parseDouble(obj.get("BPri").toString())
							+ Double.parseDouble(obj.get("BInt").toString())
							+ Double.parseDouble(obj.get("frozen").toString());
					myAssetsB.setText("￥"+PublicClass.changeNum(obj.get("BPri").toString()));
					myAssetsS.setText("￥"+PublicClass.changeNum(obj.get("BInt").toString()));
					myAssetsF.setText("￥"+PublicClass.changeNum(obj.get("frozen").toString()));
					myAssetsA.setText("￥"+PublicClass.changeNum(obj.get("GInt").toString()));
					allTotal.setValue(totle);
					monthTotal.setValue(Double.parseDouble(obj.get("MTAccIn").toString()));
					mScrollView.AddListener(monthTotal);
					mScrollView.AddListener(allTotal);
					// After both animated values are registered, mHandler calls sendScroll 700 ms
					// later.
					mHandler.sendEmptyMessageDelayed(0, 700);
					mPullRefreshScrollView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(MyInvestmentActivity.this, "服务器连接超时", 1000).show();
				mPullRefreshScrollView.onRefreshComplete();
				break;	
			case 2: 
				try{
					JSONArray array = new JSONArray(msg.obj.toString());
					String[] daydata = new String[array.length()];
					double[] data = new double[array.length()];
					for(int i =0;i<array.length();i++){
						// Each row is an array: element 0 is the amount and element 1 is the label
						// source.
						double vel = Double.parseDouble(array.getJSONArray(i).get(0).toString());
						// The rows are stored in reverse, so the first JSON row becomes the last
						// point. For example, rows for A, B, C give data [C, B, A].
						data[array.length()-i-1] = vel;
						// The label is the two characters at indexes 5 and 6 of the row's second
						// element; a shorter string throws, and the catch then skips the whole
						// chart.
						daydata[array.length()-i-1] = array.getJSONArray(i).get(1).toString().substring(5,7);
					}
					layout = (RelativeLayout) findViewById(R.id.graph);
					graphView = (LineGraphView)
							LineCharInit.init(MyInvestmentActivity.this, 
									data, daydata, Color.parseColor("#2676e6"), Color.argb(50, 38, 118, 230));
		            layout.addView(graphView);
		            layout.setOnTouchListener(onTouchListener);
		            layout.setOnClickListener(ol);
					Message msgTe = new Message();
					msgTe.what = 3;
					// Markers are built half a second later, from the graph's content list, in
					// message 3.
					hander.sendMessageDelayed(msgTe, 500);
		            
				}catch(Exception e){
					e.printStackTrace();
				}
			break;	
			case 3:
				contentList = graphView.getContentList();
				// The last point starts as the selected one, and it is the only marker left
				// visible below.
				flagi = contentList.size()-1;
				for(int i=0;i<contentList.size();i++){
					PicView pv = new PicView(MyInvestmentActivity.this,
							graphView.getContentList().get(i),Color.parseColor("#2676e6"));
					if(i!=contentList.size()-1){
						pv.setVisibility(View.GONE);
					}
					picList.add(pv);
					layout.addView(pv);
				}
			break;	
			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_my_investment);
		
		mScrollView = (MagicScrollView) findViewById(R.id.inv_magic_scroll);
		monthTotal = (MagicTextView) findViewById(R.id.last_month_total);
		allTotal = (MagicTextView) findViewById(R.id.inv_all_total);
		
		myAssetsB = (TextView)findViewById(R.id.my_inv_b_prj);
		myAssetsS = (TextView)findViewById(R.id.my_inv_b_int);
		myAssetsF = (TextView)findViewById(R.id.my_inv_frozen);
		myAssetsA = (TextView)findViewById(R.id.my_inv_all);
		
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		
		SharedPreferences mySharedPreferences = getSharedPreferences("hsy_parm",
				Activity.MODE_PRIVATE);
	    custId = mySharedPreferences.getString("custId", "");
	    
		bindClick();
		
		new MyRunnable().start();
		new LinRunnable().start();
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_inv_scroll);
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						new MyRunnable().start();
					}
				});
	}
	
	/**
	 * 事件
	 */
	private void bindClick(){
		// 我的项目
		findViewById(R.id.go_my_prj).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyInvestmentActivity.this, MyPrjHostActivity.class);
				startActivity(intent);
			}
		});
		// 债权转让
		findViewById(R.id.go_my_transfer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyInvestmentActivity.this, MyInvHostActivity.class);
				startActivity(intent);
			}
		});
		
		// 投资信息
		findViewById(R.id.go_inv_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyInvestmentActivity.this, InvInfoActivity.class);
				startActivity(intent);
			}
		});
		
		//本月收入
		findViewById(R.id.prj_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyInvestmentActivity.this, MyMonthPlanActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * 记录触摸位置
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			place_x = event.getX();
			place_y = event.getY();
			// Returning false lets the event go on, so the click listener runs and reads the
			// stored position.
			return false;
		}
	};
	
	/**
	 * 点击显示最近的数据点
	 */
	View.OnClickListener ol = new View.OnClickListener(){
		public void onClick(View arg0){
			boolean flag = false;
			contentList = graphView.getContentList();
			// Clicks that arrive before message 3 has created a marker for every point are
			// ignored.
			if(picList.isEmpty() || picList.size()<contentList.size()){
				return;
			}
			for(int i=0;i<contentList.size();i++){
				Map<String,Object> resMap = contentList.get(i);
				float x = (Float)resMap.get("markerX");
				float y = (Float)resMap.get("markerY");
				// A point matches when its marker x plus 116 lies within 35 of the touch x. For
				// example, markerX 100 and touch x 230 give |216-230| = 14, so it matches. Only
				// the first match is shown; later matches are neither shown nor hidden, and every
				// non-match is hidden.
				if(Math.abs(116+x-place_x)<35){
					if(!flag){
						picList.get(i).setVisibility(View.VISIBLE);
						flag = true;
						flagi = i;
					}
				
				}else{
					picList.get(i).setVisibility(View.GONE);
				}
			}
			// When nothing matches, the previously selected marker stays visible.
			if(!flag){
				picList.get(flagi).setVisibility(View.VISIBLE);
			}
		}
	}; 
	
	
	
	/**
	 * 获取用户账户信息
	 */
	public class MyRunnable extends Thread{ 
		@Override
		public void run() {
				try { 
					HttpGet request = new HttpGet("http://www.invest-app.example/fnc_showFncAccount.action?cust.id="+custId+"&c.mobileType=android");
					HttpClient client = new DefaultHttpClient();
					// Only the connection timeout is set, at 10 s; the read has no timeout set
					// here.
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					HttpResponse res = client.execute(request);
					String json=EntityUtils.toString(res.getEntity());
					Message msg = new Message();
					msg.what = 0;
					msg.obj = json;
					hander.sendMessage(msg);
				} catch (Exception e) {
					// A failure in either thread posts message 1, so both failing shows two
					// toasts.
					hander.sendEmptyMessage(1);
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * 获取月度账户数据
	 */
	public class LinRunnable extends Thread{ 
		@Override
		public void run() {
				try { 
					HttpGet request = new HttpGet("http://www.invest-app.example/fnc_getFncAccountMonth.action?c.custId="
							+custId+"&c.mobileType=android");
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					HttpResponse res = client.execute(request);
					String json=EntityUtils.toString(res.getEntity());
					Message msg = new Message();
					msg.what = 2;
					msg.obj = json;
					hander.sendMessage(msg);
				} catch (Exception e) {
					hander.sendEmptyMessage(1);
					e.printStackTrace();
				}
		}
	}
	

	PullToRefreshScrollView mPullRefreshScrollView;
	
	/**
	 * Its only job is the delayed sendScroll(1, 0) call; the message content is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mScrollView.sendScroll(1, 0);
		}
	};
	
	
}
