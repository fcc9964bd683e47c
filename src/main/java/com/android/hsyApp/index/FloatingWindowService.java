/*
 * A started service adds or removes a small draggable help button that floats above other apps,
 * depending on the operation extra. The window manager, the button and the screen width live in
 * static fields. delFloat() can therefore run from anywhere, and repeated show requests add at
 * most one button. Dragging moves the window by updating its layout params. A release that moved
 * less than the touch slop counts as a click, which removes the button and opens the online help
 * activity.
 */
package com.android.hsyApp.index;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;

import com.android.hsyApp.web.OnlineWebActivity;

/**
 * 浮动帮助按钮服务：在所有窗口之上显示一个小按钮，点击打开在线帮助。
 * operation=100显示，101隐藏；width为屏幕宽度，按钮靠屏幕右边显示，拖动后贴到较近的一边。
 */
public class FloatingWindowService extends Service {
	public static final String OPERATION = "operation";
	public static final int OPERATION_SHOW = 100;
	public static final int OPERATION_HIDE = 101;

	/** 浮动按钮及其所在的WindowManager，静态保存以便delFloat()随时移除 */
	private static WindowManager wm;
	private static View floatView;
	/**
	 * Last known screen width. A positive "width" extra overrides it; otherwise it is read from
	 * the display metrics on the first show.
	 */
	private static int screenWidth;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing operation extra means show.
			int operation = intent.getIntExtra(OPERATION, OPERATION_SHOW);
			int width = intent.getIntExtra("width", 0);
			if (width > 0) {
				screenWidth = width;
			}
			if (operation == OPERATION_SHOW) {
				showFloat();
			} else if (operation == OPERATION_HIDE) {
				delFloat();
			}
		}
		// START_NOT_STICKY: the system does not recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		delFloat();
		super.onDestroy();
	}

	/**
	 * 移除浮动按钮，没有显示时什么也不做
	 */
	public static void delFloat() {
		if (wm != null && floatView != null) {
			try {
				// Errors from removeView are logged and ignored.
				wm.removeView(floatView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Always cleared, so the next show adds a fresh button.
		floatView = null;
	}

	// 显示浮动按钮，已显示时不重复添加
	private void showFloat() {
		// Keeps at most one button on screen.
		if (floatView != null) {
			return;
		}
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		if (screenWidth <= 0) {
			screenWidth = getResources().getDisplayMetrics().widthPixels;
		}
		float density = getResources().getDisplayMetrics().density;
		// Converts 52 dp to pixels; for example, 52 × 3.0 = 156 px on a density-3 screen.
		final int size = (int) (52 * density);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// API 26 and later need TYPE_APPLICATION_OVERLAY for such windows; older versions use
		// TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= 26) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		params.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so key input and touches outside the button reach the
		// windows underneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// LEFT|TOP gravity makes x and y absolute offsets from the top-left corner, which the drag
		// and snap math relies on.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = size;
		params.height = size;
		// For example, with width 1080 and size 156, x is 924, flush with the right edge.
		params.x = screenWidth - size; // 靠右
		params.y = getResources().getDisplayMetrics().heightPixels / 2;

		final Button button = new Button(getApplicationContext());
		button.setText("帮助");
		button.setTextSize(12);
		button.setTextColor(0xFFFFFFFF);
		button.setBackgroundColor(0xCC2676E6);
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开在线帮助，帮助页面关闭时重新显示按钮
				delFloat();
				Intent intent = new Intent(getApplicationContext(), OnlineWebActivity.class);
				// NEW_TASK is needed because the activity is started from a service context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		// Movement smaller than the touch slop keeps the gesture a tap.
		final int slop = ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();
		button.setOnTouchListener(new View.OnTouchListener() {
			private float downX, downY;
			private int startX, startY;
			private boolean moved;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					downY = event.getRawY();
					// The drag is measured from the window position at touch-down plus the raw
					// finger movement.
					startX = params.x;
					startY = params.y;
					moved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = event.getRawX() - downX;
					float dy = event.getRawY() - downY;
					// Once past the slop, moved stays true, so later small movements still follow
					// the finger.
					if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
						moved = true;
						params.x = startX + (int) dx;
						// y is kept at 0 or above; x is not limited while dragging.
						params.y = Math.max(0, startY + (int) dy);
						updateFloat(params);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (moved) { // 拖动结束贴到较近的一边
						// Snaps by the button centre. For example, with width 1080, size 156 and x
						// 300, the centre is 300 + 78 = 378, which is below 540, so x becomes 0.
						params.x = (params.x + size / 2 < screenWidth / 2) ? 0 : screenWidth - size;
						updateFloat(params);
					} else {
						// The touch listener consumes every event, so the click listener runs only
						// through this call.
						v.performClick();
					}
					break;
				}
				return true;
			}
		});

		try {
			wm.addView(button, params);
			// floatView is set only after a successful add, so a failed add lets a later show try
			// again.
			floatView = button;
		} catch (Exception e) {
			// 没有悬浮窗权限时不显示
			e.printStackTrace();
		}
	}

	private static void updateFloat(WindowManager.LayoutParams params) {
		if (wm != null && floatView != null) {
			try {
				// Layout update errors are logged and ignored.
				wm.updateViewLayout(floatView, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
