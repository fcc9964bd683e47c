/*
 * Wraps a ViewPager whose swipe handling can be switched off with setScanScroll. When it is off,
 * both touch methods return false without calling the parent, so touches reach the children and
 * are not consumed, while setCurrentItem still changes pages.
 */
package com.android.hsyApp.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手势滑动的ViewPager; 关闭后仍可用setCurrentItem切换页面
 */
public class CustomViewPager extends ViewPager {

	/** 是否允许手势滑动 */
	private boolean scanScroll = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 打开或关闭手势滑动
	 */
	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 关闭时不拦截, 事件交给子控件
		return scanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scanScroll && super.onTouchEvent(ev);
	}
}
