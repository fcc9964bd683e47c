/*
 * Starts the counting animation of registered MagicTextViews once they lie inside the visible part
 * of this scroll view. Every scroll change runs checkVisible directly, and sendScroll schedules
 * the same check on the main thread after a delay. Each visible view gets start on every check;
 * MagicTextView itself ignores repeat starts.
 */
package com.android.hsyApp.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 配合MagicTextView使用的ScrollView: 滚动时(或收到sendScroll消息时)检查登记的
 * MagicTextView是否在可见区域内, 可见的开始数字滚动.
 */
public class MagicScrollView extends ScrollView {

	private final List<MagicTextView> listeners = new ArrayList<MagicTextView>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			checkVisible();
		}
	};

	public MagicScrollView(Context context) {
		super(context);
	}

	public MagicScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 登记一个需要滚动显示的MagicTextView
	 */
	public void AddListener(MagicTextView view) {
		// Null and duplicates are ignored, so registering a view again does not start it twice per
		// check.
		if (view != null && !listeners.contains(view)) {
			listeners.add(view);
		}
	}

	/**
	 * 发送检查消息, delay毫秒后检查登记的控件是否可见
	 */
	public void sendScroll(int what, int delay) {
		// Pending messages with the same what are removed first, so repeated calls collapse into
		// one check after the latest delay.
		handler.removeMessages(what);
		handler.sendEmptyMessageDelayed(what, delay);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkVisible();
	}

	/**
	 * 检查所有登记的控件, 在可见区域内的开始滚动
	 */
	private void checkVisible() {
		for (MagicTextView view : listeners) {
			if (isInView(view)) {
				view.start();
			}
		}
	}

	/**
	 * 控件是否落在本ScrollView的可见区域内; 尚未完成布局时视为可见
	 */
	private boolean isInView(View view) {
		if (getHeight() == 0 || view.getHeight() == 0) {
			return true;
		}
		// 计算控件相对于本控件内容的位置
		Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
		View v = view;
		// Walks up to this view, adding each view's position and subtracting the scroll of
		// ancestors below this one; this view's own scroll is compared afterwards.
		while (v != null && v != this) {
			rect.offset(v.getLeft(), v.getTop());
			if (!(v.getParent() instanceof View)) {
				return true;// 不在本控件内
			}
			View parent = (View) v.getParent();
			if (parent != this) {
				rect.offset(-parent.getScrollX(), -parent.getScrollY());
			}
			v = parent;
		}
		int top = getScrollY();
		int bottom = top + getHeight();
		// Example: a view spanning 1500..1600 in the content, with scrollY 1000 and height 800,
		// falls inside the window 1000..1800 and counts as visible.
		return rect.bottom > top && rect.top < bottom;
	}
}
