/*
 * Paints a grey anti-aliased circle centred in the view, its diameter the shorter side, with
 * padding ignored.
 */
package com.android.hsyApp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 测试页用的简单View: 画一个居中的圆
 */
public class SampleView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SampleView(Context context) {
		super(context);
		paint.setColor(Color.GRAY);
	}

	public SampleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = Math.min(getWidth(), getHeight()) / 2f;
		// Skips drawing while the view still has zero width or height.
		if (r > 0) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
		}
	}
}
