/*
 * Welcome screen with a two-page swipe pager and dot indicators, plus buttons that open the index,
 * login and register screens. The login and register buttons show a blurred backdrop image behind
 * the screen they open, and onResume hides it again on return. lastClick is shared by the three
 * buttons and the back key, giving a one-second tap guard and a press-back-twice exit within two
 * seconds. A social platform authorization path reports its outcome through UIHandler to
 * handleMessage, which shows toasts.
 */
package com.android.hsyApp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.index.RegistActivity;
import com.android.hsyApp.util.Blur;
import com.android.hsyApp.util.SysApplication;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MainActivity extends Activity implements Callback {

	/**
	 * Time of the last button tap or first back press, in milliseconds.
	 */
	long lastClick;
	private ViewPager viewPager;
	private ArrayList<View> pageview;
	private ImageView[] tips;
	private ImageView mainImg;
	/**
	 * Index of the highlighted dot, kept so the previous dot can be reset when the page changes.
	 */
	private int currentPage = 0;
	String te;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SysApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mainImg = (ImageView) findViewById(R.id.main_img);

		viewPager = (ViewPager) findViewById(R.id.mainViewPager);
		LayoutInflater inflater = getLayoutInflater();
		View view1 = inflater.inflate(R.layout.item01, null);
		View view2 = inflater.inflate(R.layout.item02, null);
		pageview = new ArrayList<View>();
		pageview.add(view1);
		pageview.add(view2);
		// 初始化提示圆点
		tips = new ImageView[2];
		tips[0] = (ImageView) findViewById(R.id.img_first);
		tips[1] = (ImageView) findViewById(R.id.img_second);
		tips[0].setBackgroundResource(R.drawable.page_now);
		tips[1].setBackgroundResource(R.drawable.page);

		// 设置适配器数据
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pageview.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself, so an identity comparison is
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
		// 绑定数据
		viewPager.setAdapter(mPagerAdapter);

		// 页面切换时更新提示圆点
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// For example, swiping from page 0 to page 1 resets dot 0 to the plain image, then
				// highlights dot 1.
				tips[currentPage].setBackgroundResource(R.drawable.page);
				currentPage = position;
				tips[position].setBackgroundResource(R.drawable.page_now);
			}
		});

		findViewById(R.id.goIndex).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A tap within a second of the previous one is ignored, yet lastClick is still
				// updated below, so steady fast tapping keeps being ignored.
				if (System.currentTimeMillis() - lastClick > 1000) {
					Intent intent = new Intent();
					intent.putExtra("index", "0");
					intent.setClass(MainActivity.this, IndexActivity.class);
					startActivity(intent);
				}
				lastClick = System.currentTimeMillis();

			}
		});
		findViewById(R.id.goLogin).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (System.currentTimeMillis() - lastClick > 1000) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, LoginNewActivity.class);
					startActivity(intent);
					// Blur prepares mainImg, which is then shown behind the opened screen until
					// onResume hides it.
					Blur.makeClassAction(MainActivity.this, mainImg);
					mainImg.setVisibility(View.VISIBLE);
				}
				lastClick = System.currentTimeMillis();

			}
		});
		findViewById(R.id.goRes).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (System.currentTimeMillis() - lastClick > 1000) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, RegistActivity.class);
					startActivity(intent);
					Blur.makeClassAction(MainActivity.this, mainImg);
					mainImg.setVisibility(View.VISIBLE);
				}
				lastClick = System.currentTimeMillis();

			}
		});

	}

	private void authorize(Platform plat) {
		plat.setPlatformActionListener(pl);
		plat.SSOSetting(true);

		// Requests the authorized user's own profile; the outcome arrives in the listener below.
		plat.showUser(null);
	}

	PlatformActionListener pl = new PlatformActionListener() {
		@Override
		public void onCancel(Platform platform, int action) {
			if (action == Platform.ACTION_USER_INFOR) {
				UIHandler.sendEmptyMessage(3, MainActivity.this);
			}
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// The nickname is stored before the action is checked, and message 5 displays it.
			te = res.get("nickname").toString();
			if (action == Platform.ACTION_USER_INFOR) {
				UIHandler.sendEmptyMessage(5, MainActivity.this);
				// After message 5, login posts message 2 carrying only the platform name; userId
				// and the profile map are not forwarded.
				login(platform.getName(), platform.getDb().getUserId(), res);
			}
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			if (action == Platform.ACTION_USER_INFOR) {
				UIHandler.sendEmptyMessage(4, MainActivity.this);
			}
			t.printStackTrace();
		}
	};

	private void login(String plat, String userId, HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press only shows the hint and records the time, and a second press
			// within two seconds finishes the activity; the key event is consumed either way.
			if (System.currentTimeMillis() - lastClick > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", 0).show();
				lastClick = System.currentTimeMillis();
			} else {
				finish();

			}
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	protected void onResume() {
		// Hides the blurred backdrop when returning from the login or register screen.
		Blur.goneBackImage(mainImg);
		super.onResume();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2: {
			Toast.makeText(this, "授权登录中。。。", 0).show();
			System.out.println("---------------");
		}
			break;
		case 3: {
			Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
		}
			break;
		case 4: {
			Toast.makeText(this, "授权操作遇到错误，请稍后再试", Toast.LENGTH_SHORT).show();
		}
			break;
		case 5: {
			Toast.makeText(this, te, Toast.LENGTH_SHORT).show();
		}
			break;
		}
		// Returning false reports the message as not handled by this callback.
		return false;
	}

}
