/*
 * Shows the points-mall home screen: a logged-in user's level and point total, a daily sign-in
 * button, two grids of mall items and a rotating ticker of recent exchanges. onCreate wires the
 * views and starts two background HTTP threads, and onResume starts a third for the user's own
 * data when a custId is stored in the "hsy_parm" preferences. Every worker thread reports back
 * through the single handler by message code, so all parsing and view updates happen on the UI
 * thread. The ticker is driven by timer threads that post codes 5 and 6 back to the same handler
 * until onDestroy clears AdFlag.
 */
package com.android.hsyApp.Integral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.IntegralIndexGridAdapter;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.util.Blur;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.web.WebUsualActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * Most taps that need an account send the user to LoginNewActivity with loginFlag 1 and show the
 * mainImg overlay; the overlay is hidden again in onResume.
 */
public class IntegralIndexActivity extends Activity{
	private GridView gridRed,gridRate,gridTel;
	private ProgressDialog progressDialog;
	private IntegralIndexGridAdapter mAdapter,mAdapterRate,mAdapterTel;
	/**
	 * Row lists owned by mAdapter (type 1) and mAdapterRate (type 2); handler case 0 appends to
	 * them and then notifies the adapters, so they must stay the same list instances.
	 */
	private List<HashMap<String, Object>> listItem0=new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> listItem1=new ArrayList<HashMap<String, Object>>();
	private TextView intSum,intLv,msgView1,msgView2,checkText,intLvText;
	private View showIntInfo,checkLogin,intSumLin,intLvLin,intLvV;
	private ImageView mainImg;
	public String custId;
    private SharedPreferences sharedPreferences;
    /**
     * Ticker lines built in handler case 3; cases 6 read them by placeFlag and by index 0.
     */
    private List<String> msgArray;
    private Animation to_turn;
    /**
     * Read by AdRunnable on each loop pass, so setting it false in onDestroy ends the ticker loop
     * after its current sleep.
     */
    private boolean AdFlag=false;
    /**
     * Index into msgArray of the line shown next in msgView1; case 6 moves it forward and wraps it
     * to 0.
     */
    private int placeFlag=0;
    
    /**
     * onResume overwrites custId from the preferences, so a value set here only lasts until the
     * next resume.
     */
    public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_integral_index);
        //获取配置文件
    	sharedPreferences = getSharedPreferences("hsy_parm",
    			Context.MODE_PRIVATE);
    	msgArray=new ArrayList<String>();
    	mainImg=(ImageView) findViewById(R.id.main_img);
        gridRed=(GridView) findViewById(R.id.grid_red);
        gridRate=(GridView) findViewById(R.id.grid_rate);
        gridTel=(GridView) findViewById(R.id.grid_tel);
		//新建适配器
        mAdapter=new IntegralIndexGridAdapter(this, listItem0,1,this);
        mAdapterRate=new IntegralIndexGridAdapter(this, listItem1,2,this);
		// Closed by handler case 0 after the mall list is handled, or by case 1 when any request
		// fails.
		progressDialog = ProgressDialog.show(IntegralIndexActivity.this, "请稍等",
				"正在读取数据...", true);    
		intLv=(TextView) findViewById(R.id.int_lv);
		intLvText=(TextView) findViewById(R.id.int_lv_text);
		intLvV=findViewById(R.id.int_lv_v);
        intSum=(TextView) findViewById(R.id.int_sum);
        checkText=(TextView) findViewById(R.id.check_text);
        showIntInfo=findViewById(R.id.show_int_info);
        intSumLin=findViewById(R.id.int_sum_lin);
        intLvLin=findViewById(R.id.int_lv_lin);
        gridRed.setAdapter(mAdapter);
        gridRate.setAdapter(mAdapterRate);
        gridTel.setAdapter(mAdapterTel);
        msgView1=(TextView) findViewById(R.id.msg_view_1);
        msgView2=(TextView) findViewById(R.id.msg_view_2);
        to_turn = AnimationUtils.loadAnimation(IntegralIndexActivity.this, R.anim.animation_int_turn);
        checkLogin=findViewById(R.id.check_login);
       
        // Set before the threads start so AdRunnable, started later from case 3, finds it true.
        AdFlag=true;
	   	new adDataRunnable().start();
	   	new shopRunnable().start();
        // Same guard as the other login-only taps: an empty or null custId leads to login,
        // otherwise to the points detail screen.
        intSumLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(custId==null||custId.equals("")){
					Intent intent = new Intent();
					intent.putExtra("loginFlag", 1);
			       	intent.setClass(IntegralIndexActivity.this, LoginNewActivity.class);
					startActivity(intent);
					Blur.makeClassAction(IntegralIndexActivity.this, mainImg);
					mainImg.setVisibility(View.VISIBLE);
				}else{
					Intent intent = new Intent();
			       	intent.setClass(IntegralIndexActivity.this, IntegralInfoActivity.class);
					startActivity(intent);
				}
				
			}
		});
        // A logged-in tap starts custSignRunnable; its reply is handled by case 4, and case 2
        // disables this button once the server reports today's sign-in.
        checkLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(custId==null||custId.equals("")){
					Intent intent = new Intent();
					intent.putExtra("loginFlag", 1);
			       	intent.setClass(IntegralIndexActivity.this, LoginNewActivity.class);
					startActivity(intent);
					Blur.makeClassAction(IntegralIndexActivity.this, mainImg);
					mainImg.setVisibility(View.VISIBLE);
				}else{
					new custSignRunnable().start();
				}
			}
		});
        showIntInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(custId==null||custId.equals("")){
					Intent intent = new Intent();
					intent.putExtra("loginFlag", 1);
			       	intent.setClass(IntegralIndexActivity.this, LoginNewActivity.class);
					startActivity(intent);
					Blur.makeClassAction(IntegralIndexActivity.this, mainImg);
					mainImg.setVisibility(View.VISIBLE);
				}else{
					Intent intent = new Intent();
					intent.setClass(IntegralIndexActivity.this, IntDealActivity.class);
					startActivity(intent);
				}
			}
		});
        intLvLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(custId==null||custId.equals("")){
					Intent intent = new Intent();
					intent.putExtra("loginFlag", 1);
			       	intent.setClass(IntegralIndexActivity.this, LoginNewActivity.class);
					startActivity(intent);
					Blur.makeClassAction(IntegralIndexActivity.this, mainImg);
					mainImg.setVisibility(View.VISIBLE);
				}else{
					Intent intent = new Intent();
					intent.setClass(IntegralIndexActivity.this, IntDetailActivity.class);
					startActivity(intent);
				}
			}
		});
        //会员成长活动
        findViewById(R.id.index_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		       	intent.putExtra("webTitle", "会员成长");
		       	intent.putExtra("webUrl", "http://www.points-mall.example/integral_gameOne.action?c.userId="+PublicClass.encrypt(custId));
		       	intent.setClass(IntegralIndexActivity.this, WebUsualActivity.class);
				startActivity(intent);
			}
		});
        // left_img and right_top open the same rules page and need no login; custId goes through
        // PublicClass.encrypt before being added to the query.
        findViewById(R.id.left_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		       	intent.putExtra("webTitle", "益米规则");
		       	intent.putExtra("webUrl", "http://www.points-mall.example/integral_gameTwo.action?c.userId="+PublicClass.encrypt(custId));
		       	intent.setClass(IntegralIndexActivity.this, WebUsualActivity.class);
				startActivity(intent);
			}
		});
        findViewById(R.id.right_top).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		       	intent.putExtra("webTitle", "益米规则");
		       	intent.putExtra("webUrl", "http://www.points-mall.example/integral_gameTwo.action?c.userId="+PublicClass.encrypt(custId));
		       	intent.setClass(IntegralIndexActivity.this, WebUsualActivity.class);
				startActivity(intent);
			}
		});
        // Unlike the pages above, this game page is opened only for a logged-in user and also
        // passes the platform type in its query.
        findViewById(R.id.right_btm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(custId==null||custId.equals("")){
					Intent intent = new Intent();
					intent.putExtra("loginFlag", 1);
			       	intent.setClass(IntegralIndexActivity.this, LoginNewActivity.class);
					startActivity(intent);
					Blur.makeClassAction(IntegralIndexActivity.this, mainImg);
					mainImg.setVisibility(View.VISIBLE);
				}else{
					Intent intent = new Intent();
			      	intent.putExtra("webTitle", "转盘游戏");
			       	intent.putExtra("webUrl", "http://www.points-mall.example/integral_gameFour.action?c.userId="+PublicClass.encrypt(custId)+"&c.mobileType=android");
			       	intent.setClass(IntegralIndexActivity.this, WebUsualActivity.class);
					startActivity(intent);
				}
				
			}
		});
         
    }
    /**
     * Runs after every return from another screen, including from the login screen, so a fresh
     * login is picked up here without restarting the activity.
     */
    @Override
    protected void onResume() {
    	Blur.goneBackImage(mainImg);
    	// An empty string stands for "not logged in"; the level views are then hidden and no
    	// personal request is sent.
    	custId=sharedPreferences.getString("custId", "");
    	if(custId!=null&&!custId.equals("")){
    		showIntInfo.setVisibility(View.VISIBLE);
    		intLvV.setVisibility(View.VISIBLE);
    		intLvText.setVisibility(View.VISIBLE);
    		// A new dataRunnable starts on each resume while logged in, so the level, total and
    		// sign-in state are fetched again every time.
    		new dataRunnable().start();
    	}else{
    		intLvV.setVisibility(View.GONE);
    		intLvText.setVisibility(View.GONE);
    	}
    	
    	super.onResume();
    }
    /**
     * Clearing the flag stops AdRunnable; the other threads are single requests that end on their
     * own.
     */
    @Override
    protected void onDestroy() {
    	AdFlag=false;
    	super.onDestroy();
    }
	
	//显示我的成长数据
	public class dataRunnable extends Thread {

		@Override
		public void run() {
			// custId is read when the thread runs, so it uses the value onResume has just loaded.
			HttpGet r = new HttpGet("http://www.points-mall.example/integral_integralIndex.action?c.custId="+custId);
			try {
				HttpClient httpClient = new DefaultHttpClient();
				// Each request builds its own client with a 10-second connection timeout and posts
				// either its code with the raw body or code 1 on any exception.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(r);
				String moreData = EntityUtils.toString(response.getEntity());
				Message msg = new Message();
			    msg.what = 2;
			    msg.obj=moreData;
			    handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} 
		}
	}
	//显示数据
	public class shopRunnable extends Thread {

		@Override
		public void run() {
			// Fetches the two item lists for the grids; its reply is code 0.
			HttpGet r = new HttpGet("http://www.points-mall.example/integral_recordList.action");
			try {
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(r);
				String moreData = EntityUtils.toString(response.getEntity());
				Message msg = new Message();
			    msg.what = 0;
			    msg.obj=moreData;
			    handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} 
		}
	}
	//显示数据
	public class adDataRunnable extends Thread {

		@Override
		public void run() {
			// Fetches recent exchange records for the ticker; started only once, from onCreate, so
			// msgArray is filled only once.
			HttpGet r = new HttpGet("http://www.points-mall.example/integral_exchangeList.action");
			try {
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(r);
				String moreData = EntityUtils.toString(response.getEntity());
				Message msg = new Message();
			    msg.what = 3;
			    msg.obj=moreData;
			    handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} 
		}
	}
	//会员签到
	public class custSignRunnable extends Thread {

		@Override
		public void run() {
			// The reply body is the sign-in result that case 4 reads: "0" or the points earned.
			HttpGet r = new HttpGet("http://www.points-mall.example/integral_custSign.action?c.custId="+custId);
			try {
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(r);
				String moreData = EntityUtils.toString(response.getEntity());
				Message msg = new Message();
			    msg.what = 4;
			    msg.obj=moreData;
			    handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * 处理网络请求结果与兑换记录滚动
	 */
	private Handler handler = new Handler() {
		// Created while the activity is constructed on the UI thread, so handleMessage runs there
		// and may touch views. Codes: 0 item lists, 1 failure, 2 user data, 3 exchange records, 4
		// sign-in, 5 ticker tick, 6 ticker swap.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 成功
			case 0:
			// The body must be an array of two arrays, each row being [id, title, info]; for
			// example [[[7,"A","x"]],[]] puts one row in the first grid and none in the second.
			try {
				JSONArray js = new JSONArray(msg.obj.toString());
				JSONArray jsRed=js.getJSONArray(0);
				JSONArray jsRate=js.getJSONArray(1);
                HashMap<String, Object> map;
				for (int i = 0; i < jsRed.length(); i++) {
					map = new HashMap<String, Object>();
					map.put("id", jsRed.getJSONArray(i).get(0));
					map.put("title", jsRed.getJSONArray(i).get(1));
					map.put("info", jsRed.getJSONArray(i).get(2));
					
					listItem0.add(map);
				}
				for (int i = 0; i < jsRate.length(); i++) {
					map = new HashMap<String, Object>();
					map.put("id", jsRate.getJSONArray(i).get(0));
					map.put("title", jsRate.getJSONArray(i).get(1));
					map.put("info", jsRate.getJSONArray(i).get(2));
					
					listItem1.add(map);
				}
				mAdapter.notifyDataSetChanged();
				mAdapterRate.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				progressDialog.dismiss();
			}
				break;
			// Shared failure path for every thread, which is why it also closes the progress
			// dialog.
			case 1:
				progressDialog.dismiss();
				Toast.makeText(IntegralIndexActivity.this, "服务器连接失败",
						1000).show();
				break;
            case 2:
            	try {
            		JSONObject js=new JSONObject(msg.obj.toString());
            		// "level" arrives with an "LV" prefix that is removed, so "LV3" shows as "3";
            		// the total gets the unit "益米" added.
            		intLv.setText(js.get("level").toString().replace("LV", ""));
            		intSum.setText(js.get("sumIntegral").toString()+"益米");
            		// Any status other than "0" means the user has already signed in today, so the
            		// button is greyed, disabled and relabelled.
            		if(!js.get("status").toString().equals("0")){
            			checkLogin.setBackgroundResource(R.drawable.button_shape_grey);
            			checkLogin.setEnabled(false);
            			checkText.setText("已签到");
            		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 3:
				// An empty array "[]" leaves msgArray empty, so the ticker thread never starts.
				if(msg.obj.toString()!=null&&!msg.obj.toString().equals("[]")){
				try {
					JSONArray js = new JSONArray(msg.obj.toString());
					for (int i = 0; i < js.length(); i++) {
						// Each row is [user, points, item]; the user value is passed through
						// PublicClass.hidUserNum before being joined into one sentence.
						msgArray.add(PublicClass.hidUserNum(""+js.getJSONArray(i).get(0))+"使用"+js.getJSONArray(i).get(1)+"益米兑换"+js.getJSONArray(i).get(2));
					}
					
					
					// The first line goes in msgView1 and the ticker starts only if there is at
					// least one record.
					if(msgArray.size()>0){
						msgView1.setText(msgArray.get(0));
						placeFlag=0;
						new AdRunnable().start();
					}
					if(msgArray.size()>1){
						msgView2.setText(msgArray.get(1));
						placeFlag=1;
					}
					
					
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				}
				break;
			case 4:
				// A body of "0" means the sign-in failed; any other body is shown as the points
				// earned and opens IntegralSignActivity.
				if(msg.obj.toString().equals("0")){
					Toast.makeText(IntegralIndexActivity.this, "亲签到失败",
							1000).show();
				}else{
					Toast.makeText(IntegralIndexActivity.this, "签到成功获得"+msg.obj.toString()+"益米",
							1000).show();
					Intent intent = new Intent();
					intent.setClass(IntegralIndexActivity.this, IntegralSignActivity.class);
					startActivity(intent);
				}
				
				break;
			// Each tick starts the animation on both lines and, through ChargeRunnable, swaps
			// their text 1.5 seconds later with code 6.
			case 5:
				new ChargeRunnable().start();
				msgView1.startAnimation(to_turn);
				msgView2.startAnimation(to_turn);
				break;
			case 6:
				// 循环切换到下一条兑换记录
				if(placeFlag<msgArray.size()-1){
					msgView1.setText(msgArray.get(placeFlag));
					msgView2.setText(msgArray.get(placeFlag+1));
					placeFlag++;
				}else{
					msgView1.setText(msgArray.get(placeFlag));
					msgView2.setText(msgArray.get(0));
					placeFlag=0;
				}
				break;
			}
		}
	};
	/**
	 * One-shot delay thread: waits 1.5 seconds after a tick, then asks the handler for the text
	 * swap.
	 */
	public class ChargeRunnable extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(1500);
				handler.sendEmptyMessage(6);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	// 每5秒触发一次兑换记录滚动，直到页面销毁
	public class AdRunnable extends Thread {
		@Override
		public void run() {
			// Posts code 5 every 5 seconds; a failed sleep posts code 1, which closes the progress
			// dialog and shows the connection error toast.
			while(AdFlag){
			try {
				Thread.sleep(5000);
				handler.sendEmptyMessage(5);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
			}
		}
	}
}
