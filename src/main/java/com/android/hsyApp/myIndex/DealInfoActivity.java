/*
 * Lists the customer's transaction records with paging, pull-to-refresh and a strip of twelve type
 * tabs. onCreate reads the customer id and shows a progress dialog. initPage then starts the first
 * fetch. Each fetch is a worker thread that builds its URL from the shared fields pageNo, flag and
 * custId when it runs, then posts the response to handler, which appends rows to listItem on the
 * main thread. Pulling the header or tapping a tab calls reset, which clears the list and loads
 * page 1; pulling the footer raises pageNo and appends the next page. ifClick is set while a load
 * runs and cleared by the handler, and tab taps are ignored while it is set.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.MyDealListAdapter;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.chart.DensityUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class DealInfoActivity extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	private MyDealListAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog progressDialog;
	/**
	 * 1-based page sent to the server; a footer pull raises it and a failed request lowers it by
	 * one again.
	 */
	private int pageNo = 1;
	private String custId;
	/**
	 * Index 0–11 of the highlighted tab, used to restore that tab's default icon and grey text
	 * when another tab is chosen.
	 */
	private int textNow = 0;
	/**
	 * Type filter sent as c.flag; empty until a tab is tapped, then that tab's index as a string.
	 */
	private String flag = "";
	private Animation to_show;
	private Animation to_dis;
	private HorizontalScrollView dealScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deal_info);
		
		SharedPreferences sharedPreferences = getSharedPreferences("hsy_parm", Context.MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		progressDialog = ProgressDialog.show(DealInfoActivity.this, "请稍等", "正在获取数据...",true);
		// These policies only log main-thread disk and network access and leaked closeables;
		// nothing is blocked.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder().detectLeakedClosableObjects().penaltyLog().build();
		StrictMode.setVmPolicy(vmpolicy);
		
		to_show = AnimationUtils.loadAnimation(this, R.anim.animation_show);
		to_dis = AnimationUtils.loadAnimation(this, R.anim.animation_dis);
		dealScrollView = (HorizontalScrollView) findViewById(R.id.deal_scrollView);
		// Must precede setClickListener, which attaches the refresh listener to the list view
		// looked up here.
		initPage();
		setClickListener();
		ImageView titleImg = (ImageView) findViewById(R.id.type_img0);
		// Tab 0 starts highlighted, matching the initial textNow of 0.
		titleImg.setImageResource(R.drawable.deal_all_2);
	}
	
	private void initPage(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.deal_my_list);
		// BOTH allows a header pull (reload) and a footer pull (next page); doFresh tells the two
		// apart.
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setView(to_dis,to_show,findViewById(R.id.deal_tool));
		
		// Starting the fetch before mAdapter exists works because the handler runs on the main
		// thread only after onCreate returns, when mAdapter is already set.
		MyRunnable my = new MyRunnable();
		my.start();
		
		mAdapter = new MyDealListAdapter(DealInfoActivity.this, listItem);
		mPullRefreshListView.setAdapter(mAdapter);
		
	}
	
	private void setClickListener(){
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				doFresh();
			}
		});
		// Each tab container gets index i into the id arrays and flag ii for the server; here both
		// carry the same number.
		bindType(findViewById(R.id.type_lin0), 0, "0");
		bindType(findViewById(R.id.type_lin1), 1, "1");
		bindType(findViewById(R.id.type_lin2), 2, "2");
		bindType(findViewById(R.id.type_lin3), 3, "3");
		bindType(findViewById(R.id.type_lin4), 4, "4");
		bindType(findViewById(R.id.type_lin5), 5, "5");
		bindType(findViewById(R.id.type_lin6), 6, "6");
		bindType(findViewById(R.id.type_lin7), 7, "7");
		bindType(findViewById(R.id.type_lin8), 8, "8");
		bindType(findViewById(R.id.type_lin9), 9, "9");
		bindType(findViewById(R.id.type_lin10), 10, "10");
		bindType(findViewById(R.id.type_lin11), 11, "11");
	}
	
	/**
	 * Tap handler for one tab: swaps the icon and text colour from the current tab to tab i,
	 * scrolls the strip, stores the new filter and reloads from page 1.
	 */
	private void bindType(View tv,final int i,final String ii){
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Skipped while a load is running, so taps cannot start overlapping reloads;
				// tapping the current tab when idle reloads it.
				if(ifClick==0){
					ImageView img = (ImageView) findViewById(imgs[textNow]);
					img.setImageResource(defImg[textNow]);
					img = (ImageView) findViewById(imgs[i]);
					img.setImageResource(nowImg[i]);
					TextView tx = (TextView) findViewById(texts[textNow]);
					tx.setTextColor(Color.parseColor("#999999"));
					tx = (TextView) findViewById(texts[i]);
					tx.setTextColor(Color.parseColor("#2676e6"));
					// Tabs 0 and 1 need no scroll; for i ≥ 2 the strip scrolls by (i-2) × 70 dp in
					// pixels, e.g. tab 5 scrolls to 210 dp.
					if(i>1){
						dealScrollView.smoothScrollTo((i-2)*DensityUtil.dip2px(DealInfoActivity.this, 70), dealScrollView.getScrollY());
					}
					textNow=i;
					// flag must be set before reset, because the new thread reads it to build the
					// URL.
					flag=ii;
					reset();
					// Set after the fetch starts; the handler clears it on success or failure.
					ifClick=1;
				}
			}
		});
	}
	
	private void doFresh(){
		// A header pull reloads from page 1; a footer pull requests the next page and appends it.
		if (mPullRefreshListView.isHeaderShown()) {
			ifClick=1;
			reset();
		} else {
			ifClick=1;
			// The handler takes this increment back if the request fails, so a retry asks for the
			// same page.
			pageNo++;
			MyRunnable my = new MyRunnable();
			my.start();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void reset(){
		pageNo = 1;
		// Cleared before the fetch so page 1 is appended to an empty list rather than after old
		// rows.
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		MyRunnable my = new MyRunnable();
		my.start();
	}
	
	private class MyRunnable extends Thread {
		public void run() {
			try{
				// Page size is fixed at 20; pageNo and flag are read when the thread runs, not
				// when it is created.
				HttpGet request = new HttpGet("http://www.lending-platform.example/fnc_invest_fncFinancialQueryInfo.action?p.pageNoMobile="+pageNo+"&p.pageSize=20&c.flag="+flag+"&c.custId="+custId+"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String text = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = text;
				handler.sendMessage(msg);
			}catch(Exception e){
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}finally{
				// Runs after every fetch; only the first call finds the dialog still showing.
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * The four arrays are parallel and indexed by tab number 0–11: view ids, then default and
	 * highlighted icons.
	 */
	private int[] imgs = { R.id.type_img0, R.id.type_img1, R.id.type_img2, R.id.type_img3, R.id.type_img4, R.id.type_img5, R.id.type_img6, R.id.type_img7, R.id.type_img8, R.id.type_img9, R.id.type_img10, R.id.type_img11 };
	private int[] texts = { R.id.type_text0, R.id.type_text1, R.id.type_text2, R.id.type_text3, R.id.type_text4, R.id.type_text5, R.id.type_text6, R.id.type_text7, R.id.type_text8, R.id.type_text9, R.id.type_text10, R.id.type_text11 };

	private int[] defImg = { R.drawable.icon_info_0,R.drawable.icon_info_1,R.drawable.icon_info_2,
			R.drawable.icon_info_3,R.drawable.icon_info_4,R.drawable.icon_info_5,R.drawable.icon_info_6,
			R.drawable.icon_info_7,R.drawable.icon_info_8,R.drawable.icon_info_9,R.drawable.icon_info_10,
			R.drawable.icon_info_11
	};
	
	private int[] nowImg = { R.drawable.icon_info_0_2,R.drawable.icon_info_1_2,R.drawable.icon_info_2_2,
			R.drawable.icon_info_3_2,R.drawable.icon_info_4_2,R.drawable.icon_info_5_2,R.drawable.icon_info_6_2,
			R.drawable.icon_info_7_2,R.drawable.icon_info_8_2,R.drawable.icon_info_9_2,R.drawable.icon_info_10_2,
			R.drawable.icon_info_11_2
	};
	
	// 1 while a request is loading; blocks switching the type tab
	private int ifClick = 0;
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					// A body of exactly "-1" means no more rows, so nothing is appended and a
					// "none left" toast is shown.
					if (!msg.obj.toString().equals("-1")) {
						try{
							JSONArray jsonarray = new JSONArray(msg.obj.toString());
							// Row columns: [0] number (shown in parentheses), [1] tag, [2] amount
							// and [3] balance (both formatted by changeNum), [4] remark, [5] date,
							// [7] type; e.g. remark "a:b" is cut to "a".
							for (int i = 0; i < jsonarray.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>(); 
								map.put("tag", jsonarray.getJSONArray(i).get(1));
								map.put("date", jsonarray.getJSONArray(i).get(5));
								map.put("number", "("+jsonarray.getJSONArray(i).get(0)+")");
								map.put("sz", "￥"+ PublicClass.changeNum(jsonarray.getJSONArray(i).get(2).toString()));
								map.put("balance", "￥"+ PublicClass.changeNum(jsonarray.getJSONArray(i).get(3).toString()));
								map.put("remark", jsonarray.getJSONArray(i).get(4).toString().split(":")[0]);
								map.put("type",jsonarray.getJSONArray(i).get(7).toString());
								listItem.add(map);
							}
							mAdapter.notifyDataSetChanged();
						}catch(JSONException e){
							Toast.makeText(DealInfoActivity.this, "服务器连接超时", 1000).show();
							e.printStackTrace();
						}
					}else{
						Toast.makeText(DealInfoActivity.this, "木有了", 1000).show();
					}
					// Cleared on every outcome so tabs respond again; onRefreshComplete ends the
					// pull indicator for header and footer pulls alike.
					ifClick=0;
					mPullRefreshListView.onRefreshComplete();
					break;
				case 1:
					// Page 1 is never lowered; e.g. a failed footer pull at pageNo 3 returns it to
					// 2, so the next pull requests page 3 again.
					if (pageNo > 1) pageNo--;
					mAdapter.notifyDataSetChanged();
					Toast.makeText(DealInfoActivity.this, "服务器连接超时", 1000).show();
					ifClick=0;
					mPullRefreshListView.onRefreshComplete();
					break;
			}
		}
	};
	int sWidth = 0;
}
