/*
 * Shows a paged ad screen. It first records today's date under "moreAdFlag", then fetches the ad
 * list on a background thread. The UI-thread Handler turns each entry of the JSON array reply into
 * a page in pageview and a dot in tips, and only then attaches the adapter. Each entry is an array
 * of image, share text, small text and big text, where "0" marks an empty field. A "-1" reply
 * closes the screen. Page changes move the highlighted dot.
 */
package com.android.hsyApp.index;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.util.PublicClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

//广告页面
public class MoreAdActivity extends Activity {
	private ViewPager viewPager;
	private ImageView[] tips;
	/**
	 * The Handler indexes both this array and tipViews by entry position, so the ad list can hold
	 * at most six entries.
	 */
	private final int[] imageIds = {R.drawable.more_ad_pic,R.drawable.more_ad_pic,R.drawable.more_ad_pic,
			R.drawable.more_ad_pic,R.drawable.more_ad_pic,R.drawable.more_ad_pic};
	private final int[] tipViews = {R.id.img_a,R.id.img_b,R.id.img_c,R.id.img_d,R.id.img_e,R.id.img_f};
	private ArrayList<View> pageview;
	private int currentPage = 0;
	private View jumpImg;
	private boolean ifback=false;
	/**
	 * Taken from the static HsyIndexNewActivity.indexOnly at creation; the share icon calls its
	 * shareOnclick.
	 */
	private HsyIndexNewActivity acitvaty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		acitvaty=HsyIndexNewActivity.indexOnly;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_ad);
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"hsy_parm", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Saved as a zero-padded year-month-day string every time this screen is created.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate=new Date(System.currentTimeMillis());
		editor.putString("moreAdFlag", formatter.format(curDate));
		editor.commit();
		viewPager = (ViewPager) findViewById(R.id.more_ad_pager);
		pageview = new ArrayList<View>();
		// The adapter is attached only after the Handler fills tips, so onPageSelected never runs
		// before the dots exist.
		new BannerRunnable().start();
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// currentPage starts at 0, matching the first dot, which starts highlighted.
				tips[currentPage].setBackgroundResource(R.drawable.quan2);
				currentPage = arg0;
				tips[arg0].setBackgroundResource(R.drawable.quan1);
			}
		});
	}

	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return pageview.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageview.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {

			((ViewPager) arg0).addView(pageview.get(arg1));
			return pageview.get(arg1);
		}
	};


	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(msg.obj.toString()==null||msg.obj.toString().equals("-1")){
					MoreAdActivity.this.finish();
					break;
				}
				try {
					JSONArray array = new JSONArray(msg.obj.toString());
					// The array is sized to the entry count. With three entries, dots a–c are
					// shown, and d–f keep their layout visibility.
					tips = new ImageView[array.length()];
					LayoutInflater inflater = getLayoutInflater();
					for (int i = 0; i < array.length(); i++) {
						tips[i] = (ImageView) findViewById(tipViews[i]);
						tips[i].setVisibility(View.VISIBLE);
						if(i==0){
							tips[0].setBackgroundResource(R.drawable.quan1);
						}
						else{
							tips[i].setBackgroundResource(R.drawable.quan2);
						}
						// A single ad hides its only dot, since there is nothing to page through.
						if(array.length()==1){
							tips[i].setVisibility(View.GONE);
						}
						
						View view=null;
						if (i == array.length()) {
							view = inflater.inflate(R.layout.ad_item_mid, null);
						} else {
							view = inflater.inflate(R.layout.ad_item_last, null);
							// Reassigned on each pass, so after the loop it refers to the jump
							// button of the last page built.
							jumpImg=view.findViewById(R.id.jump_btn);
							TextView bigView=(TextView) view.findViewById(R.id.text_big);//粗体
							TextView smallView=(TextView) view.findViewById(R.id.text_small);//小字
							TextView shareText=(TextView) view.findViewById(R.id.share_text);//分享
							View img=view.findViewById(R.id.more_ad_share);//分享图标
							img.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									acitvaty.shareOnclick();
								}
							});
							// Index 1 is the share text; "0" hides the share icon, and the label
							// keeps its layout text.
							if(array.getJSONArray(i).get(1).toString().equals("0")){
								img.setVisibility(View.GONE);
							}else{
								img.setVisibility(View.VISIBLE);
								shareText.setText(array.getJSONArray(i).get(1).toString());
							}
							// Indexes 2 and 3 fill the small and big lines, and "0" blanks them.
							if(!array.getJSONArray(i).get(2).toString().equals("0")){
								smallView.setText(array.getJSONArray(i).get(2).toString());
							}else{
								smallView.setText("");
							}
							if(!array.getJSONArray(i).get(3).toString().equals("0")){
								bigView.setText(array.getJSONArray(i).get(3).toString());
							}else{
								bigView.setText("");
							}
							jumpImg.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									finish();
								}
							});
						}
						ImageView image=(ImageView) view.findViewById(R.id.more_ad_img);
						
						// Index 0 is passed to loadPic together with the local drawable for the
						// same position.
						PublicClass.loadPic(MoreAdActivity.this, array.getJSONArray(i).get(0).toString(), image, imageIds[i]);

						pageview.add(view);
					}
					viewPager.setAdapter(mPagerAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// Reveals the jump button of the last page built and sets ifback.
				jumpImg.setVisibility(View.VISIBLE);
				ifback=true;
				break;
			}

		}
	};
	
	
	/**
	 * Sets a 10000 ms connection timeout and sends the raw body as message 0. On any exception it
	 * sends code 2.
	 */
	public class BannerRunnable extends Thread {
		@Override
		public void run() {
			HttpGet request = new HttpGet("http://www.app-server.example/fnc_reqAdList.action?c.mobileType=android");
			try {
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				HttpResponse res = httpClient.execute(request);
				String moreData = EntityUtils.toString(res.getEntity());
				Message msg=new Message();
				msg.what=0;
				msg.obj=moreData;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Waits 2000 ms and then sends code 1. An interrupt skips the message.
	 */
	public class timeRunnable extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				handler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
