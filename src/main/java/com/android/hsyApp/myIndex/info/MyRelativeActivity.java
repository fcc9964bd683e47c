/*
 * Shows one swipeable page per relative, with a horizontal title strip kept in step with the
 * pager. onCreate shows a progress dialog and starts a worker thread that fetches a JSON array for
 * the stored customer id. For each row the handler inflates a page, adds a title and builds a
 * QyInfo, then rebinds the pager adapter and the strip to these three lists. refresh clears the
 * lists, binds that empty state and fetches again.
 */
package com.android.hsyApp.myIndex.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.ViewPagerAdapter;
import com.android.hsyApp.util.superViewPager.PluginScrollView;
import com.android.hsyApp.util.superViewPager.QyInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 
 * 功能描述：亲友
 *
 */
public class MyRelativeActivity extends Activity {

	private LayoutInflater inflater;
	private SharedPreferences sharedPreferences;
	private PluginScrollView mPluginScrollView;
	private ViewPagerAdapter viewPagerAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Each parsed row appends one entry to viewList, titleList and infoList in the same loop, and
	 * refresh clears all three together.
	 */
	private List<View> viewList;
	private List<String> titleList;
	private List<QyInfo> infoList;

	private String custId;
	private ViewPager viewPager;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			// The dialog closes on both success and failure.
			progressDialog.dismiss();
			
			switch (msg.what) {
			case 0:
				
				try {
					
					// Each element is an inner array read by index up to 11. A missing column
					// throws JSONException and stops the loop.
					JSONArray obj = new JSONArray(msg.obj.toString());
					
					for(int i=0;i<obj.length();i++){
						
						View view;
						view = inflater.inflate(R.layout.activity_qy_info, null);
						viewList.add(view);
						
						// Column 0 is used both as the page title and as the QyInfo name.
						String title = obj.getJSONArray(i).getString(0);
						titleList.add(title);
						QyInfo qy = new QyInfo();
						
						qy.setName(obj.getJSONArray(i).getString(0));
						// Column order differs from setter order: setYue reads index 2 while
						// setZongzc reads 1, and setDaibj reads 3 while setYvesy reads 4.
						qy.setYue(obj.getJSONArray(i).getString(2));
						qy.setZongzc(obj.getJSONArray(i).getString(1));
						qy.setYvesy(obj.getJSONArray(i).getString(4));
						qy.setDaibj(obj.getJSONArray(i).getString(3));
						qy.setDaisy(obj.getJSONArray(i).getString(5));
						qy.setLeisy(obj.getJSONArray(i).getString(6));
						qy.setDongje(obj.getJSONArray(i).getString(7));
						qy.setImg(obj.getJSONArray(i).getString(8));
						qy.setSex(obj.getJSONArray(i).getString(9));
						qy.setId(obj.getJSONArray(i).getString(10));
						qy.setSlbAmount(obj.getJSONArray(i).getString(11));
						
						infoList.add(qy);
						
					}
					
					// An empty array hides the title strip and shows a toast, but the adapter
					// below is still bound, with empty lists.
					if(obj.length()==0){
						
						mPluginScrollView.setVisibility(View.GONE);
						Toast.makeText(MyRelativeActivity.this, "木有了", 1000).show();
						
					}
					
					// Rebinding the adapter after the lists are filled makes the pager rebuild its
					// pages. The strip gets the same lists, so its buttons line up with the pages.
					viewPagerAdapter.setList(viewList);
					viewPager.setAdapter(viewPagerAdapter);
					viewPager.setCurrentItem(0);		
					mPluginScrollView.setDataList(viewList,titleList, infoList,MyRelativeActivity.this);
					mPluginScrollView
							.setViewPager(viewPager);
					
					

				} catch (JSONException e) {
					e.printStackTrace();
				}				

				break;
			case 1:
					
				Toast.makeText(MyRelativeActivity.this, "服务器连接超时", 1000).show();
	
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_relative);

		progressDialog = ProgressDialog.show(MyRelativeActivity.this, "请稍等", "正在获取数据...",true);
		
		sharedPreferences = getSharedPreferences("hsy_parm", MODE_PRIVATE);
		
		custId = sharedPreferences.getString("custId", "");

		viewList = new ArrayList<View>();
		titleList = new ArrayList<String>();
		infoList = new ArrayList<QyInfo>();
		
		inflater = getLayoutInflater();

		viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);

		viewPagerAdapter = new ViewPagerAdapter();
		mPluginScrollView = (PluginScrollView) findViewById(R.id.horizontalScrollView);
		
		viewPager
				.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {

						// Keeps the strip's highlighted button on the page the user swiped to.
						mPluginScrollView.buttonSelected(position);
						viewPager.setCurrentItem(position);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
		

		new MyRunnable().start();
	}
	
	/**
	 * Public so other code holding this activity can reload. Binding the emptied lists before
	 * fetching removes the old pages while the request runs.
	 */
	public void refresh() {
		
		progressDialog = ProgressDialog.show(MyRelativeActivity.this, "请稍等", "正在获取数据...",true);
		viewList.clear();
		titleList.clear();
		infoList.clear();
		viewPagerAdapter.setList(viewList);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0);
		mPluginScrollView.setDataList(viewList, titleList, infoList, MyRelativeActivity.this);
		mPluginScrollView.setViewPager(viewPager);
		
		new MyRunnable().start();
	}

	public class MyRunnable extends Thread {
		public void run() {

			try {

				HttpGet request = new HttpGet("http://www.hsy-service.example/fnc_myFriendList.action"
						+ "?c.custId="+custId
						+"&c.mobileType=android");

				HttpClient client = new DefaultHttpClient();

				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());

				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				// The reply carries no load tag, so every reply that arrives is appended to
				// whatever the lists hold at that moment.
				handler.sendMessage(msg);

			} catch (Exception e) {
				
				// Any exception, including a connect timeout after 10 seconds, is reported as
				// message 1.
				handler.sendEmptyMessage(1);
				e.printStackTrace();

			}
		}

	}

}
