/*
 * Asks the user to redraw the saved pattern before going on. onCreate reads the name, head image
 * URL and stored pattern from the "hsy_parm" preferences. It shows the name and a hint chosen by
 * the verFlag intent extra, then hands the stored pattern to ContentView, which calls
 * checkedSuccess or checkedFail. On success MoreAdActivity is opened, with GestureSetActivity
 * started first when verFlag is "1", and this screen finishes. Two other buttons either open login
 * over a blurred backdrop or clear all preferences and close.
 */
package com.android.hsyApp.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.index.MoreAdActivity;
import com.android.hsyApp.util.Blur;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.SysApplication;
import com.android.hsyApp.util.riotLock.ContentView;
import com.android.hsyApp.util.riotLock.Drawl;

import java.text.SimpleDateFormat;
import java.util.Date;

//验证手势密码
public class GestureVerActivity extends Activity {
	private FrameLayout body_layout;
	private TextView msgView;
	private Animation shake;// 获取动画
	private ContentView content;
	/**
	 * Set to the current instance in onCreate and never cleared in this class.
	 */
	public static GestureVerActivity gestureVerActivity;
	private long lastClick;
	private SharedPreferences mySharedPreferences;
	private String nowDate, moreAdFlag, gsetuerPsw;
	private ImageView mainImg, headRound;
	private TextView userNameView;
	private String name, verFlag, userName, headImgUrl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gesture_ver);
		gestureVerActivity = this;
		verFlag = getIntent().getStringExtra("verFlag");
		mainImg = (ImageView) findViewById(R.id.main_img);
		userNameView = (TextView) findViewById(R.id.user_name_view);
		mySharedPreferences = getSharedPreferences("hsy_parm",
				Activity.MODE_PRIVATE);

		userName = mySharedPreferences.getString("userName", "");
		name = mySharedPreferences.getString("name", "");
		moreAdFlag = mySharedPreferences.getString("moreAdFlag", "");
		// An empty or blank name falls back to nickName, and a nickName of "0" is shown as blank.
		if (name == null || name.trim().equals("")) {
			name = mySharedPreferences.getString("nickName", "");
			if (name.equals("0")) {
				name = "";
			}
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		nowDate = formatter.format(curDate);

		userNameView.setText(name);

		gsetuerPsw = mySharedPreferences.getString("gsetuerPsw", "");
		msgView = (TextView) findViewById(R.id.ges_ver_msg_view);
		headRound = (ImageView) findViewById(R.id.prj_list_round);
		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);// 加载动画资源
		headImgUrl = mySharedPreferences.getString("headImageUrl", "");
		// A stored "0" skips loading, while any other value, including an empty string, goes to
		// loadPic together with R.drawable.app.
		if (headImgUrl != null && !headImgUrl.equals("0")) {
			PublicClass.loadPic(this, headImgUrl, headRound, R.drawable.app);
		}

		// A verFlag of "1" shows the prompt for the original pattern; a missing extra or any other
		// value shows the normal prompt.
		if (verFlag != null && verFlag.equals("1")) {
			msgView.setText("请输入原手势密码");
		} else {
			msgView.setText("请输入您的手势密码");
		}

		body_layout = (FrameLayout) findViewById(R.id.body_layout);
		findViewById(R.id.to_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The blurred backdrop is shown before login opens, and onResume hides it again
				// when this screen returns.
				Blur.makeClassAction(GestureVerActivity.this, mainImg);
				mainImg.setVisibility(View.VISIBLE);
				Intent intent = new Intent();
				// LoginNewActivity receives loginFlag 6.
				intent.putExtra("loginFlag", 6);
				intent.setClass(GestureVerActivity.this, LoginNewActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.to_login_out).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Clears every key, including the stored pattern and its flag, then
						// finishes only this activity.
						SharedPreferences.Editor editor = mySharedPreferences
								.edit();
						editor.clear();
						editor.commit();
						finish();
					}
				});

		// The pattern loaded from "gsetuerPsw" is what drawings are checked against; when none is
		// saved it is an empty string.
		content = new ContentView(this, gsetuerPsw, new Drawl.GestureCallBack() {
			@Override
			public void checkedSuccess() {
				// With verFlag "1", both GestureSetActivity and MoreAdActivity are started, in
				// that order, before this activity finishes.
				if (verFlag != null && verFlag.equals("1")) {
					Intent intent = new Intent();
					intent.setClass(GestureVerActivity.this,
							GestureSetActivity.class);
					startActivity(intent);
				}
				Intent Adintent = new Intent();
				Adintent.setClass(GestureVerActivity.this, MoreAdActivity.class);
				startActivity(Adintent);
				finish();
			}

			@Override
			public void checkedFail() {
				// On a wrong drawing the screen stays open with a red message and the shake
				// animation, and no attempts are counted.
				msgView.setTextColor(0xFFE60000);
				msgView.setText("密码错误,请重新输入");
				msgView.startAnimation(shake);
			}

			@Override
			public void backRes(String result) {
			}
		});
		content.setParentView(body_layout);
	}

	@Override
	protected void onResume() {
		// Hides the blurred backdrop that the login button showed, before the normal resume runs.
		Blur.goneBackImage(mainImg);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Uses the same two-press window as GestureSetActivity, but exiting here leaves the
			// preferences untouched.
			if ((System.currentTimeMillis() - lastClick) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastClick = System.currentTimeMillis();
			} else {
				SysApplication.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
