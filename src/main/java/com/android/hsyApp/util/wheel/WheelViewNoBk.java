/*
 * A WheelView variant that draws no background and marks the current row with two lines instead of
 * a framed drawable. One flag switches all text and both lines between blue and gray. The colors
 * are written into the inherited valueColor and itemColor fields, which drawItems reads on every
 * draw.
 */
package com.android.hsyApp.util.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 无背景的滚轮: 只在当前项上下各画一条细线.
 * setColFlag可把文字置灰(表示选择了"不限", 滚轮的值不生效).
 */
public class WheelViewNoBk extends WheelView {

	/** 正常状态的颜色 */
	private static final int VALUE_COLOR = 0xFF2676E6;
	private static final int ITEM_COLOR = 0xFF888888;
	/** 置灰状态的颜色 */
	private static final int GRAY_COLOR = 0xFFCCCCCC;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int colFlag = 0;

	public WheelViewNoBk(Context context) {
		super(context);
		init();
	}

	public WheelViewNoBk(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelViewNoBk(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Line width of one dp, never under one pixel.
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		// Runs after the parent constructor, so it replaces the parent's default text colors.
		setColFlag(0);
	}

	/**
	 * 文字颜色标志: 0 正常, 1 置灰
	 */
	public void setColFlag(int colFlag) {
		this.colFlag = colFlag;
		if (colFlag == 1) {
			valueColor = GRAY_COLOR;
			itemColor = GRAY_COLOR;
		} else {
			valueColor = VALUE_COLOR;
			itemColor = ITEM_COLOR;
		}
		invalidate();
	}

	@Override
	protected void drawBackdrop(Canvas canvas) {
		// 无背景
	}

	@Override
	protected void drawCenterRect(Canvas canvas) {
		linePaint.setColor(colFlag == 1 ? GRAY_COLOR : VALUE_COLOR);
		// The lines sit at the current row's top and bottom edges, using the same centre and item
		// height as the text.
		int top = getCenterY() - getItemHeight() / 2;
		int bottom = top + getItemHeight();
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}
}
