/*
 * Lets the user choose an unlock pattern in two passes: the first drawing is held in setFlag, the
 * second must match it, and then the pattern and a flag of "1" are saved to the "hsy_parm"
 * preferences and the screen closes. ContentView draws the pattern grid inside body_layout and
 * reports each finished drawing through backRes. The reset text drops the held first drawing.
 * Pressing Back twice within 2 seconds wipes all stored preferences and exits the app.
 */
package com.android.hsyApp.more;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.util.SysApplication;
import com.android.hsyApp.util.riotLock.ContentView;
import com.android.hsyApp.util.riotLock.Drawl;

//手势设置
public class GestureSetActivity extends Activity {
	private FrameLayout body_layout;
	private TextView msgView;
	private Animation shake;// 获取动画
	private TextView resetBtn;
	private ContentView content;
	/**
	 * Time of the last Back press in milliseconds; it starts at 0, so the first press always shows
	 * the warning toast.
	 */
	long lastClick;
	/**
	 * An empty string means no first drawing is held yet, which is what backRes branches on.
	 */
	private String setFlag = "";// 第一次绘制的手势密码
	private SharedPreferences mySharedPreferences;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gesture_set);
		SysApplication.getInstance().addActivity(this);

		mySharedPreferences = getSharedPreferences("hsy_parm",
				Activity.MODE_PRIVATE);
		body_layout = (FrameLayout) findViewById(R.id.body_layout);
		msgView = (TextView) findViewById(R.id.ges_set_msg_view);
		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);// 加载动画资源
		resetBtn = (TextView) findViewById(R.id.reset_btn);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dropping the held drawing sends the next backRes down the first-pass branch
				// again.
				setFlag = "";
				msgView.setText("绘制解锁图案");
				resetBtn.setVisibility(View.GONE);
			}
		});

		// Passes an empty string where GestureVerActivity passes the saved pattern; only backRes
		// does any work here, since both check callbacks are empty.
		content = new ContentView(this, "", new Drawl.GestureCallBack() {
			@Override
			public void checkedSuccess() {
			}

			@Override
			public void checkedFail() {
			}

			@Override
			public void backRes(String result) {
				if (setFlag.equals("")) {
					// Rejects a result string shorter than 4 characters and keeps setFlag empty,
					// so the user stays on the first pass.
					if (result.length() < 4) {
						// 0xFFE60000 is opaque red in ARGB; the colour is not set back on a later
						// success.
						msgView.setTextColor(0xFFE60000);
						msgView.setText("至少需要绘制4个点");
						msgView.startAnimation(shake);
					} else {
						setFlag = result;
						msgView.setText("再次绘制解锁图案");
						resetBtn.setVisibility(View.VISIBLE);
					}
				} else {
					// A mismatch keeps setFlag, so the user can retry the second pass or press
					// reset to start over.
					if (setFlag.equals(result)) {
						SharedPreferences.Editor editor = mySharedPreferences
								.edit();
						editor.putString("gsetuerPsw", result);
						// The "1" flag is stored next to the pattern in the same commit.
						editor.putString("gsetuerFlag", "1");
						editor.commit();
						Toast.makeText(GestureSetActivity.this, "设置成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						msgView.setTextColor(0xFFE60000);
						msgView.setText("两次输入不一致");
						msgView.startAnimation(shake);
					}
				}
			}
		});
		content.setParentView(body_layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, presses at 10000 ms and 11500 ms are 1500 apart, which is not over
			// 2000, so the second press exits.
			if ((System.currentTimeMillis() - lastClick) > 2000) {
				Toast.makeText(this, "必须设置手势密码,再按一次将退出程序", Toast.LENGTH_SHORT)
						.show();
				lastClick = System.currentTimeMillis();
			} else {
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				// Clearing removes every key in "hsy_parm", not just the gesture keys.
				editor.clear();
				editor.commit();
				SysApplication.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
