/*
 * Shows a countdown in days, hours, minutes and seconds that reschedules itself each second.
 * setTimes splits a total second count into the four fields. Once the caller starts run, it ticks
 * them down through ComputeTime, renders them as HTML and posts itself again after 1000 ms. When
 * the total reaches zero, it shows a fixed text instead.
 */
package com.android.hsyApp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.hsyApp.R;

public class TimeTextView extends TextView implements Runnable {
	private long seconds;
	private long mday;
	private long mhour;
	private long mmin;
	private long msecond;
	private boolean run = false;
	private Paint mPaint;
	private long[] times;

	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TimeTextView);
		array.recycle();
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TimeTextView);
		array.recycle();
	}

	/**
	 * 返回时间数组.
	 */
	public long[] getTimes() {
		return times;
	}

	/**
	 * 设置时间,此为秒
	 * 
	 * @param times
	 *            (秒)
	 */
	public void setTimes(long times) {
		this.seconds = times;

		// Example: 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second.
		long day = times / (60 * 60 * 24L);
		long hour = (times % (60 * 60 * 24L)) / (3600);
		long min = (times % 3600) / 60;
		long second = times % 60;
		this.mday = day;
		this.mhour = hour;
		this.mmin = min;
		this.msecond = second;

	}

	/**
	 * 倒计时计算
	 */
	private void ComputeTime() {

		// seconds counts the total down and decides when run stops, while the fields borrow like a
		// clock: 1 day 0:00:00 becomes 0 days 23:59:59.
		seconds--;
		msecond--;
		if (msecond < 0) {
			mmin--;
			msecond = 59;
			if (mmin < 0) {
				mmin = 59;
				mhour = mhour - 1;
				if (mhour < 0) {
					mhour = 23;
					mday--;
				}
			}
		}
	}

	public boolean isRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	@Override
	public void run() {
		String strTime;
		run = true;// 设为true
		// The tick that brings seconds to 0 still shows the zeroed fields; the next tick shows the
		// final text and does not reschedule.
		if (seconds > 0) {
			ComputeTime();
			strTime = "<span>" + this.mday + "</span><pre>天</pre>" + "<span>" + this.mhour + "</span><pre>小时</pre>" + "<span>" + this.mmin + "</span><pre>分钟</pre>" + "<span>" + this.msecond + "</span><pre>秒";
			this.postDelayed(this, 1000);
		} else {
			strTime = "投标中";
		}

		this.setText(Html.fromHtml(strTime));

	}

}
