/*
 * Counts the text up from 0.00 to the value given to setValue, in 25 steps 40 ms apart on the main
 * thread. start runs at most once per value, because it sets shown and only setValue clears it.
 * Detaching while the count is running shows the final value at once.
 */
package com.android.hsyApp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字滚动显示的TextView: 显示时金额从0逐步增加到设定值, 格式"0.00".
 * 由MagicScrollView在控件进入可见区域时调用{@link #start()}.
 */
public class MagicTextView extends TextView {

	/** 滚动总步数 */
	private static final int STEPS = 25;
	/** 每步间隔(毫秒) */
	private static final int STEP_DELAY = 40;

	private final DecimalFormat format = new DecimalFormat("0.00");
	private final Handler handler = new Handler(Looper.getMainLooper());

	private double value = 0;// 目标值
	private int step = 0;// 当前步
	private boolean running = false;// 是否正在滚动
	private boolean shown = false;// 当前值是否已经滚动显示过

	private final Runnable stepRunnable = new Runnable() {
		@Override
		public void run() {
			step++;
			// The last step writes the exact value rather than value * f.
			if (step >= STEPS) {
				running = false;
				setText(format.format(value));
			} else {
				// 先快后慢
				double f = 1 - (1 - step / (double) STEPS) * (1 - step / (double) STEPS);
				setText(format.format(value * f));
				handler.postDelayed(this, STEP_DELAY);
			}
		}
	};

	public MagicTextView(Context context) {
		super(context);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置要显示的值, 下一次显示时从0滚动到该值
	 */
	public void setValue(double value) {
		this.value = value;
		shown = false;
		if (running) {
			// 正在滚动时直接换成新值重新滚动
			handler.removeCallbacks(stepRunnable);
			running = false;
		}
	}

	/**
	 * 开始从0滚动到设定值; 当前值已经显示过则不再滚动
	 */
	public void start() {
		if (shown) {
			return;
		}
		shown = true;
		step = 0;
		running = true;
		setText(format.format(0));
		// Removes any pending step so that only one runnable chain is active.
		handler.removeCallbacks(stepRunnable);
		handler.postDelayed(stepRunnable, STEP_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// 离开窗口时直接显示最终值
		if (running) {
			handler.removeCallbacks(stepRunnable);
			running = false;
			setText(format.format(value));
		}
		super.onDetachedFromWindow();
	}
}
