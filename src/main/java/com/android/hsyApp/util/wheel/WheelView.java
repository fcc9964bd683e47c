/*
 * Draws a vertical picker of adapter items and tracks one current item plus a pixel offset. Drags
 * feed doScroll directly. A fling runs the Scroller through animRunnable, which reposts itself
 * every frame and passes the scroller's deltas to the same doScroll. When a drag ends without a
 * fling, or a fling stops, justify animates the leftover offset to zero or one whole item, and
 * finishScrolling clears what rounding leaves. Item height starts from the text size and is later
 * the content height divided by the visible count. Each row is drawn at its slot plus the offset.
 */
package com.android.hsyApp.util.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.android.hsyApp.R;


/**
 * 竖直滚轮选择控件: 拖动或快速滑动滚动, 停下时对齐到某一项, 中间一行为当前项.
 * 数据来自WheelAdapter.
 */
public class WheelView extends View {

	/** 默认可见项数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 默认文字大小(sp) */
	private static final int DEF_TEXT_SIZE = 18;
	/** 每项高度是文字大小的倍数 */
	private static final float ITEM_HEIGHT_RATE = 2.2f;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 200;
	/** 动画帧间隔 */
	private static final int FRAME_DELAY = 16;

	/** 当前项文字颜色 */
	protected int valueColor = 0xFF111111;
	/** 其它项文字颜色 */
	protected int itemColor = 0xFF888888;

	/**
	 * When null, the item count is 0, so scrolling, snapping and item drawing all return early.
	 */
	private WheelAdapter adapter;
	private int currentItem = 0;
	/**
	 * Only positive values are accepted. It divides the content height in updateItemHeight and
	 * sets how many rows are drawn.
	 */
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private String label;

	private Drawable bgDrawable;// 背景
	private Drawable valDrawable;// 当前项的框
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float defTextSize;
	/**
	 * Row pitch in pixels. It comes from the text size until the view has a height, then from the
	 * height per visible item.
	 */
	private int itemHeight;

	/** 滚动偏移(px): 正数表示内容下移, 露出前面的项 */
	private float offset = 0;
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	/**
	 * Scroller position at the previous frame. Each frame applies only the difference, so it is
	 * reset to 0 before every scroller start.
	 */
	private int lastScrollY;
	/**
	 * animating gates animRunnable. justifying tells the runnable that the running scroll is the
	 * snap, so its end finishes the scroll instead of snapping again.
	 */
	private boolean animating = false;
	private boolean justifying = false;

	private final Runnable animRunnable = new Runnable() {
		@Override
		public void run() {
			if (!animating) {
				return;
			}
			// computeScrollOffset advances the scroller to the current time. Its new Y minus the
			// previous one is this frame's pixel step.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// While frames remain, the runnable reposts itself. A finished fling leads to one
			// snap, and a finished snap ends the scroll.
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (!justifying) {
				// 惯性滚动结束, 对齐到最近的一项
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 18 sp in pixels: at a scaled density of 2 this is 36 px, and the first item height is
		// (int)(36 × 2.2) = 79.
		defTextSize = DEF_TEXT_SIZE * context.getResources().getDisplayMetrics().scaledDensity;
		itemHeight = (int) (defTextSize * ITEM_HEIGHT_RATE);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or snap, so the finger takes over at the current
				// offset.
				stopAnimation();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new one, so it is negated: dragging down
				// gives a positive delta, which reveals earlier items.
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				fling(velocityY);
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * 设置数据; 当前项超出新数据范围时回到第一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		stopAnimation();
		offset = 0;
		int count = getItemsCount();
		if (currentItem >= count || currentItem < 0) {
			currentItem = 0;
		}
		requestLayout();
		invalidate();
	}

	/**
	 * 设置可见项数
	 */
	public void setVisibleItems(int count) {
		if (count > 0) {
			visibleItems = count;
			// Recomputes the height from the present size. Before the first layout the height is
			// 0, and the old item height stays.
			updateItemHeight();
			requestLayout();
			invalidate();
		}
	}

	/**
	 * 设置当前项右侧显示的单位
	 */
	public void setLabel(String newLabel) {
		label = newLabel;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项; 越界忽略
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		stopAnimation();
		offset = 0;
		changeCurrent(index);
		invalidate();
	}

	private void changeCurrent(int index) {
		currentItem = index;
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	// ---------------- 滚动 ----------------

	/**
	 * 按像素滚动, 跨过整项时改变当前项
	 */
	private void doScroll(float delta) {
		int count = getItemsCount();
		if (count == 0 || itemHeight <= 0) {
			return;
		}
		// Worked case with itemHeight 40 and 10 items: current 5, offset 0 and delta +90 give
		// offset 90, steps 2, position 3, and offset 10 after the subtraction below.
		offset += delta;
		// Casting truncates toward zero, so a remainder under one item stays in offset with its
		// sign.
		int steps = (int) (offset / itemHeight);
		int pos = currentItem - steps;
		// At an end the steps are cut to what fits. Current 1 with delta +90 gives position 0 and
		// one step, so offset is 50, and the cap below lowers it to 20.
		if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - (count - 1);
			pos = count - 1;
		}
		offset -= steps * itemHeight;
		// 两端最多多拉半项
		if (pos == 0 && offset > itemHeight / 2f) {
			offset = itemHeight / 2f;
		}
		if (pos == count - 1 && offset < -itemHeight / 2f) {
			offset = -itemHeight / 2f;
		}
		changeCurrent(pos);
		invalidate();
	}

	private void fling(float velocityY) {
		stopAnimation();
		lastScrollY = 0;
		// Wide bounds, so the scroller does not stop a fling early. The item range is enforced by
		// doScroll's own clamping.
		int max = 0x7FFFFFF;
		// Starts from 0 with vertical velocity only; animRunnable turns the positions into deltas.
		scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
		justifying = false;
		startAnimation();
	}

	/**
	 * 对齐到最近的一项
	 */
	private void justify() {
		stopAnimation();
		if (getItemsCount() == 0) {
			return;
		}
		float target = 0;
		// Moves on a whole item only past the halfway point. With itemHeight 40, offset 25 gives
		// target 40 and a 15 px scroll, after which doScroll moves one item back and leaves offset
		// 0. Offset 10 gives target 0 and a −10 px scroll.
		if (Math.abs(offset) > itemHeight / 2f) {
			target = offset > 0 ? itemHeight : -itemHeight;
			// 两端不能再越过
			if (offset > 0 && currentItem == 0) {
				target = 0;
			} else if (offset < 0 && currentItem == getItemsCount() - 1) {
				target = 0;
			}
		}
		float diff = target - offset;
		// Rounds away from zero, so a fractional gap still moves at least one pixel;
		// finishScrolling removes any leftover.
		int distance = (int) (diff > 0 ? Math.ceil(diff) : Math.floor(diff));
		if (distance == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		justifying = true;
		startAnimation();
	}

	private void startAnimation() {
		animating = true;
		// A queued frame is removed first, so only one copy of animRunnable runs.
		removeCallbacks(animRunnable);
		postDelayed(animRunnable, FRAME_DELAY);
	}

	private void stopAnimation() {
		animating = false;
		justifying = false;
		removeCallbacks(animRunnable);
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
	}

	private void finishScrolling() {
		animating = false;
		justifying = false;
		// 消除取整留下的零头
		if (Math.abs(offset) < itemHeight / 2f) {
			offset = 0;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// 滚动期间不让外层(如ScrollView)拦截
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		// The detector sees every event, so onDown, onScroll and onFling are all triggered from
		// here.
		gestureDetector.onTouchEvent(event);
		// 松手且没有惯性滚动时直接对齐
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !animating) {
			justify();
		}
		// Every event is consumed while the view is enabled and has an adapter, so this view keeps
		// the whole gesture.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the self-posting frame loop when the view leaves the window.
		if (animating) {
			stopAnimation();
			finishScrolling();
		}
		super.onDetachedFromWindow();
	}

	// ---------------- 测量与绘制 ----------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		valuePaint.setTextSize(defTextSize);
		float textWidth = 0;
		// Width comes from the widest of at most the first 200 items, measured at the current-item
		// text size.
		int count = Math.min(getItemsCount(), 200);
		for (int i = 0; i < count; i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				textWidth = Math.max(textWidth, valuePaint.measureText(item));
			}
		}
		if (label != null && label.length() > 0) {
			// Reserves twice the label's width plus half a text size.
			textWidth += valuePaint.measureText(label) * 2 + defTextSize / 2;
		}
		// Example: widest text 100 px, text size 36 and no padding give 100 + 108 = 208 px. Height
		// is the initial item height times visibleItems.
		int width = (int) (textWidth + defTextSize * 3) + getPaddingLeft() + getPaddingRight();
		int height = (int) (defTextSize * ITEM_HEIGHT_RATE) * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateItemHeight();
	}

	/** 每项高度: 可见高度平分给可见项 */
	private void updateItemHeight() {
		int content = getHeight() - getPaddingTop() - getPaddingBottom();
		if (content > 0) {
			// Example: 200 px of content and 5 visible items give 40. The floor of 1 keeps
			// divisions by itemHeight valid.
			itemHeight = Math.max(1, content / visibleItems);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackdrop(canvas);
		drawCenterRect(canvas);
		int count = getItemsCount();
		if (count > 0) {
			drawItems(canvas, count);
		}
	}

	/** 整体背景 */
	protected void drawBackdrop(Canvas canvas) {
		if (bgDrawable == null) {
			// Loaded on the first draw and reused afterwards.
			bgDrawable = getResources().getDrawable(R.drawable.wheel_bg);
		}
		Drawable bg = bgDrawable;
		if (bg != null) {
			bg.setBounds(0, 0, getWidth(), getHeight());
			bg.draw(canvas);
		}
	}

	/** 中间当前项的框(画在文字下面) */
	protected void drawCenterRect(Canvas canvas) {
		if (valDrawable == null) {
			valDrawable = getResources().getDrawable(R.drawable.wheel_val);
		}
		Drawable val = valDrawable;
		if (val != null) {
			int top = getCenterY() - itemHeight / 2;
			val.setBounds(0, top, getWidth(), top + itemHeight);
			val.draw(canvas);
		}
	}

	/** 中间一行的纵坐标 */
	protected int getCenterY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
	}

	protected int getItemHeight() {
		return itemHeight;
	}

	private void drawItems(Canvas canvas, int count) {
		// Text shrinks to 60% of the row height when rows are short, and non-current rows use 90%
		// of that size.
		float textSize = Math.min(defTextSize, itemHeight * 0.6f);
		itemPaint.setTextSize(textSize * 0.9f);
		valuePaint.setTextSize(textSize);
		itemPaint.setColor(itemColor);
		valuePaint.setColor(valueColor);
		int centerY = getCenterY();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float labelWidth = 0;
		if (label != null && label.length() > 0) {
			labelWidth = valuePaint.measureText(label);
			// Shifts the text centre left by half the label width, so the value and its label sit
			// centred together.
			centerX -= labelWidth / 2;
		}
		// Draws one extra row on each side, so a row sliding in from outside the window is visible
		// during a scroll.
		int half = visibleItems / 2 + 1;
		float halfHeight = Math.max(1, getHeight() / 2f);
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			// Whichever row lies within half an item of the centre gets the value paint. The
			// highlight therefore moves to the next row before doScroll changes currentItem.
			boolean isValue = Math.abs(y - centerY) < itemHeight / 2f;
			Paint paint = isValue ? valuePaint : itemPaint;
			// 离中间越远越淡
			float fade = 1 - Math.min(1, Math.abs(y - centerY) / halfHeight);
			paint.setAlpha((int) (Color.alpha(paint == valuePaint ? valueColor : itemColor) * (0.3f + 0.7f * fade)));
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Baseline that centres the glyphs vertically on y.
			float baseline = y - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(text, centerX, baseline, paint);
			if (isValue && labelWidth > 0) {
				// The label is drawn left-aligned just past the value's right edge. Alignment is
				// then restored, because the same paint draws every row.
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, centerX + paint.measureText(text) / 2 + textSize / 4, baseline, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

}
