/*
 * Shows the customer's points history as a paged list, filtered by one of four type tabs, with
 * pull-down to reload and pull-up to load more. A background thread sends an HTTP GET built from
 * the shared fields pageNo, flag and custId. It posts the body to the main-thread handler, which
 * parses each JSON row into a map in listItem and notifies the adapter. ifClick is set to 1 when a
 * tab click or pull starts a load and cleared by the handler when the reply arrives. Tab clicks
 * are ignored while it is 1. If a request fails, the handler steps pageNo back so a failed page
 * can be asked for again.
 */
package com.android.hsyApp.Integral;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.MyIntInfoAdapter;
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

public class IntegralInfoActivity extends Activity{
	private MyIntInfoAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows shown by the adapter, one map per record with keys tag, date, number, sz, balance,
	 * remark and type; reset empties it and the handler appends to it.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
	private Animation to_show,to_dis;
	private ProgressDialog progressDialog;
	/**
	 * pageNo is the 1-based page sent to the server; textNow is the selected tab index into the
	 * four parallel arrays below.
	 */
	private int pageNo = 1,textNow = 0;
	/**
	 * flag is sent as c.type: "" for tab 0, "0", "1" and "23" for tabs 1 to 3; custId comes from
	 * preferences and is "" when none is stored.
	 */
	private String flag = "",custId;
	/**
	 * imgs, texts, defImg and nowImg are parallel and indexed by tab 0 to 3; defImg holds the idle
	 * icons and nowImg the selected ones.
	 */
	private int[] imgs = new int[]{
		R.id.type_img0,
		R.id.type_img1,
		R.id.type_img2,
		R.id.type_img3
	};
	private int[] texts = new int[]{
			R.id.type_text0,
			R.id.type_text1,
			R.id.type_text2,
			R.id.type_text3
	};
	private int[] defImg = new int[]{
		R.drawable.int_all,
		R.drawable.int_s,
		R.drawable.int_z,
		R.drawable.int_qt
	};
	private int[] nowImg = new int[]{
			R.drawable.int_all_2,
			R.drawable.int_s_2,
			R.drawable.int_z_2,
			R.drawable.int_qt_2
		};
	
	/**
	 * 0 when idle, 1 while a request is pending; bindType only reacts to clicks while it is 0.
	 */
	private int ifClick = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_integral_info);
		
		
		SharedPreferences mPreferences = getSharedPreferences("hsy_parm", Context.MODE_PRIVATE);
		custId = mPreferences.getString("custId", "");	
		
		// Indeterminate dialog for the first load; the loader thread's finally block dismisses it.
		progressDialog = ProgressDialog.show(this, "请稍等","正在获取数据...",true);
			
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork()
		.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		.detectLeakedClosableObjects()
		.penaltyLog().build());
		
		to_show = AnimationUtils.loadAnimation(this, R.anim.animation_show);
		to_dis = AnimationUtils.loadAnimation(this, R.anim.animation_dis);
		
		initPage();
		setClickListener();
		
		// Tab 0 starts highlighted to match the initial textNow of 0 and flag of "".
		ImageView typeImg = (ImageView)findViewById(R.id.type_img0);
		typeImg.setBackgroundResource(R.drawable.int_all_2);
	}

	private void initPage(){
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.int_info_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setView(to_dis,to_show,findViewById(R.id.int_info_tool));
		// The handler runs on the main thread only after onCreate returns, so mAdapter is assigned
		// before any result is handled.
		new MyRunnable().start();
		mAdapter = new MyIntInfoAdapter(this, listItem);
		mPullRefreshListView.setAdapter(mAdapter);
	}
	
	private void setClickListener(){
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				doFresh();
			}
		});
		
		bindType(findViewById(R.id.int_type_lin0), 0,"");
		bindType(findViewById(R.id.int_type_lin1), 1,"0");
		bindType(findViewById(R.id.int_type_lin2), 2,"1");
		bindType(findViewById(R.id.int_type_lin3), 3,"23");
	}
	
	private void bindType(View tv,final int index,final String flagNo){
		tv.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Clicking tab 2 while textNow is 0 restores int_all on img0, sets int_z_2 on
				// img2, greys text0, colours text2, sets flag to "1" and reloads from page 1.
				if(ifClick == 0){
					ImageView oldImg = (ImageView)findViewById(imgs[textNow]);
					oldImg.setBackgroundResource(defImg[textNow]);
					ImageView newImg = (ImageView)findViewById(imgs[index]);
					newImg.setBackgroundResource(nowImg[index]);
					TextView oldText = (TextView)findViewById(texts[textNow]);
					oldText.setTextColor(Color.parseColor("#999999"));
					TextView newText = (TextView)findViewById(texts[index]);
					newText.setTextColor(Color.parseColor("#2676e6"));
					textNow = index;
					flag = flagNo;
					reset();
					ifClick = 1;
				}
			}
		});
	}
	
	private void doFresh(){
		// A visible header means a pull-down, which reloads page 1. Otherwise it was a pull-up,
		// which asks for the next page and appends to the rows.
		if(mPullRefreshListView.isHeaderShown()){
			ifClick = 1;
			reset();
		}else{
			ifClick = 1;
			pageNo ++;
			new MyRunnable().start();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void reset(){
		// Clearing and notifying before the fetch removes the old filter's rows while the new page
		// loads.
		pageNo = 1;
		listItem.clear();
		mAdapter.notifyDataSetChanged();
		new MyRunnable().start();
	}
	
	private class MyRunnable extends Thread{
		@Override
		public void run() {
			try {
				// pageNo, flag and custId are read when the thread runs, with a page size of 20.
				HttpGet request = new HttpGet("http://www.points-app.example/integral_integralDetailList.action?p.pageNoMobile="+pageNo+"&p.pageSize=20&c.type="+flag+"&"+"c.custId="+ custId +"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// Any network or read error becomes message 1, so the handler rolls back pageNo
				// and ends the refresh.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}finally{
				IntegralInfoActivity.this.progressDialog.dismiss();
			}
			
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			String str = "";
			switch (msg.what) {
			case 0:
				// A body of "-1" adds no rows, but the refresh is still marked complete and
				// ifClick cleared.
				if(!msg.obj.toString().equals("-1")){
					JSONArray array;
					try {
						array = new JSONArray(msg.obj.toString());
						for(int i = 0;i < array.length();i ++){
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Each row is a JSON array: 0 date, 1 tag (also shown in parentheses
							// as number), 2 sz, 3 balance, 4 remark cut at its first colon ("a:b"
							// gives "a"), 5 type; str is empty so adds nothing.
							map.put("tag", array.getJSONArray(i).get(1));
							map.put("date", array.getJSONArray(i).get(0));
							map.put("number", "(" + array.getJSONArray(i).get(1) + ")");
							map.put("sz", array.getJSONArray(i).get(2).toString() + str);
							map.put("balance", array.getJSONArray(i).get(3).toString() + str);
							map.put("remark", array.getJSONArray(i).get(4).toString().split(":")[0]);
							map.put("type",array.getJSONArray(i).get(5).toString());
							listItem.add(map);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Toast.makeText(IntegralInfoActivity.this, "服务器连接超时", 1000).show();
						e.printStackTrace();
					}
				}
				ifClick = 0;
				mPullRefreshListView.onRefreshComplete();
				break;
			case 1:
				// If a pull-up moves pageNo from 1 to 2 and the request fails, pageNo returns to
				// 1, so the next pull-up asks for page 2 again.
				if(pageNo > 1) pageNo --;
				ifClick = 0;
				mAdapter.notifyDataSetChanged();
				Toast.makeText(IntegralInfoActivity.this, "服务器连接超时", 1000).show();
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
}
