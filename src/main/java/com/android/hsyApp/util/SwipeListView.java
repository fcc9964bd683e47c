/*
 * Lets each list row be dragged left to reveal a right-hand strip rightViewWidth pixels wide, by
 * scrolling the row view horizontally. dispatchTouchEvent follows one gesture: on down it records
 * the row, and on the first large enough move it picks a horizontal swipe or a vertical scroll
 * using touchSlop. On up it snaps the row open or closed with animateRow. Only one row is
 * remembered as openRow, and a touch anywhere except that row's revealed strip closes it and
 * consumes the rest of the gesture.
 */
package com.android.hsyApp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Scroller;

import com.android.hsyApp.R;

/**
 * 向左滑动条目显示右侧按钮的ListView.
 * 条目布局: 左侧item_left占满列表宽度, 右侧item_right宽为rightViewWidth,
 * 滑动时把整行向左滚动rightViewWidth露出右侧按钮.
 */
public class SwipeListView extends ListView {

	/** 默认右侧宽度(dp) */
	private static final int DEFAULT_RIGHT_WIDTH = 100;
	/** 打开/关闭动画时长 */
	private static final int ANIM_DURATION = 200;

	/**
	 * Set from the right_width attribute or setRightViewWidth; it is also the upper bound in
	 * clamp.
	 */
	private int rightViewWidth;// 右侧按钮区域宽度(px)
	private final int touchSlop;

	private float downX, downY;
	private View touchRow;// 当前按下的行
	private View openRow;// 当前已打开的行
	/**
	 * Lets a drag that begins on an already open row continue from its current offset.
	 */
	private int startScrollX;// 按下时该行的滚动位置
	private boolean swiping = false;// 正在横向滑动
	private boolean vertical = false;// 本次手势是纵向滚动
	/**
	 * Set on a down that closed a row; the gesture's later move and up events return true without
	 * reaching the list.
	 */
	private boolean swallow = false;// 本次手势只用来关闭已打开的行

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A 100dp fallback, converted to pixels, used when the attribute is absent.
		int def = (int) (DEFAULT_RIGHT_WIDTH * context.getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		rightViewWidth = (int) a.getDimension(R.styleable.swipelistviewstyle_right_width, def);
		a.recycle();
	}

	/**
	 * 设置右侧按钮区域宽度(px), 与适配器中item_right的宽度一致
	 */
	public void setRightViewWidth(int rightViewWidth) {
		this.rightViewWidth = rightViewWidth;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				downX = x;
				downY = y;
				swiping = false;
				vertical = false;
				swallow = false;
				touchRow = rowAt((int) x, (int) y);
				// The remembered row is dropped once it is no longer a child of this list.
				if (openRow != null && openRow.getParent() != this) {
					openRow = null;// 行已被移除
				}
				// Closes on a touch on another row, outside any row, or left of the strip on the
				// open row; e.g. width 1080 with rightViewWidth 300 closes for x < 780, while a
				// touch in the strip passes through to its buttons.
				if (openRow != null && (openRow != touchRow || x < getWidth() - rightViewWidth)) {
					// 点在别处: 先关闭已打开的行, 本次手势不再传递
					animateRow(openRow, 0);
					openRow = null;
					swallow = true;
					return true;
				}
				startScrollX = touchRow != null ? touchRow.getScrollX() : 0;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (swallow) {
					return true;
				}
				// Direction is decided once per gesture; a rightViewWidth of 0 turns swiping off.
				if (!swiping && !vertical && touchRow != null && rightViewWidth > 0) {
					float dx = x - downX;
					float dy = y - downY;
					// Horizontal wins only past the slop and when larger than the vertical move;
					// with slop 16, dx -20 and dy 5 start a swipe.
					if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
						swiping = true;
						// A cancel is sent to the list so it and the row drop their pressed and
						// click state.
						cancelSuper(ev);
					} else if (Math.abs(dy) > touchSlop) {
						vertical = true;
					}
				}
				if (swiping) {
					// Moving left raises scrollX: from 0, a 120px drag left gives scrollTo(120),
					// kept within 0..rightViewWidth by clamp.
					touchRow.scrollTo(clamp((int) (startScrollX - (x - downX))), 0);
					// Move events are consumed, so the list does not scroll while a row is
					// dragged.
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (swallow) {
					swallow = false;
					return true;
				}
				if (swiping) {
					swiping = false;
					// 超过一半就打开, 否则收回
					if (touchRow.getScrollX() > rightViewWidth / 2) {
						animateRow(touchRow, rightViewWidth);
						openRow = touchRow;
					} else {
						animateRow(touchRow, 0);
						if (openRow == touchRow) {
							openRow = null;
						}
					}
					return true;
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 开始横向滑动时取消列表和子控件已收到的按下状态 */
	private void cancelSuper(MotionEvent ev) {
		// A copy keeps the coordinates; it is recycled because obtain took it from the pool.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	private int clamp(int scrollX) {
		return Math.max(0, Math.min(rightViewWidth, scrollX));
	}

	/** 手指下的行 */
	private View rowAt(int x, int y) {
		int pos = pointToPosition(x, y);
		if (pos == INVALID_POSITION) {
			return null;
		}
		// pointToPosition gives an adapter position, and subtracting the first visible position
		// gives the child index.
		return getChildAt(pos - getFirstVisiblePosition());
	}

	/** 平滑滚动某一行到指定位置 */
	private void animateRow(final View row, final int toX) {
		final Scroller scroller = new Scroller(getContext());
		int fromX = row.getScrollX();
		// No animation when the row is already at the target.
		if (fromX == toX) {
			return;
		}
		scroller.startScroll(fromX, 0, toX - fromX, 0, ANIM_DURATION);
		// The runnable reposts itself about every 16ms while the scroller runs, then sets the
		// exact target so the row ends on toX.
		post(new Runnable() {
			@Override
			public void run() {
				if (scroller.computeScrollOffset()) {
					row.scrollTo(scroller.getCurrX(), 0);
					postDelayed(this, 16);
				} else {
					row.scrollTo(toX, 0);
				}
			}
		});
	}
}
