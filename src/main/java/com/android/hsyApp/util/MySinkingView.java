/*
 * Draws a circular level gauge: a pale disc, two sine waves clipped to the disc and filled down to
 * its bottom, a border ring, and the rounded percentage in the middle. setPercent clamps the level
 * and starts a runnable that advances the wave phase and redraws every 40 ms until stop, clear or
 * detach. stop and clear set stopped, which nothing resets, so later setPercent calls only redraw.
 * Detaching leaves stopped false, so a later setPercent starts the motion again.
 */
package com.android.hsyApp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水位进度球: 圆内画一段流动的水波, 水位高度为百分比, 中间显示"NN%".
 */
public class MySinkingView extends View {

	/** 波浪刷新间隔(毫秒) */
	private static final int FRAME_DELAY = 40;

	private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint backWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path wavePath = new Path();
	private final Path clipPath = new Path();

	private float percent = 0;// 水位 0..1
	private int textColor = Color.BLACK;
	private float phase = 0;// 波浪相位
	private boolean waving = false;// 波浪是否在流动
	private boolean stopped = false;// stop/clear之后不再流动

	private final Runnable waveRunnable = new Runnable() {
		@Override
		public void run() {
			if (!waving) {
				return;
			}
			// The phase grows by 0.25 rad per frame and wraps at 2π, so the float stays small.
			phase += 0.25f;
			if (phase > 2 * Math.PI) {
				phase -= 2 * Math.PI;
			}
			invalidate();
			postDelayed(this, FRAME_DELAY);
		}
	};

	public MySinkingView(Context context) {
		super(context);
		init();
	}

	public MySinkingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MySinkingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		ballPaint.setStyle(Paint.Style.FILL);
		ballPaint.setColor(0xFFE8F1FD);
		wavePaint.setStyle(Paint.Style.FILL);
		wavePaint.setColor(0xFF2676E6);
		backWavePaint.setStyle(Paint.Style.FILL);
		backWavePaint.setColor(0x882676E6);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xFF2676E6);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
	}

	/**
	 * 设置水位百分比(0..1), 并让波浪流动起来
	 */
	public void setPercent(float percent) {
		// Out-of-range input is clamped: 1.3 becomes 1 and -0.2 becomes 0.
		if (percent < 0) {
			percent = 0;
		} else if (percent > 1) {
			percent = 1;
		}
		this.percent = percent;
		if (!stopped) {
			startWave();
		}
		invalidate();
	}

	/**
	 * 设置百分比文字颜色
	 */
	public void setTextColor(int color) {
		this.textColor = color;
		invalidate();
	}

	/**
	 * 停止波浪流动, 保留当前水位
	 */
	public void stop() {
		stopped = true;
		stopWave();
		invalidate();
	}

	/**
	 * 释放: 停止动画并清掉路径(页面销毁时调用)
	 */
	public void clear() {
		stopped = true;
		stopWave();
		wavePath.reset();
		clipPath.reset();
	}

	private void startWave() {
		// The waving check keeps a second call from posting a parallel runnable chain, which would
		// make the wave move faster.
		if (!waving) {
			waving = true;
			removeCallbacks(waveRunnable);
			postDelayed(waveRunnable, FRAME_DELAY);
		}
	}

	private void stopWave() {
		waving = false;
		removeCallbacks(waveRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopWave();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 120dp; resolveSize returns it when unconstrained, caps it under
		// AT_MOST and uses the given size under EXACTLY.
		int def = (int) (120 * getResources().getDisplayMetrics().density);
		int w = resolveSize(def, widthMeasureSpec);
		int h = resolveSize(def, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		// The gauge fits the smaller side, centred in the padded area; example: 300x200 content
		// gives a 200px gauge with radius 100 and a border of max(2, 3.33) = 3.33.
		float size = Math.min(w, h);
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float radius = size / 2f;
		float border = Math.max(2, size / 60f);

		// 底色圆
		canvas.drawCircle(cx, cy, radius - border, ballPaint);

		// 水波, 剪裁在圆内
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius - border, Path.Direction.CW);
		// save/restore limits the circle clip to the waves, so the border and text are drawn
		// unclipped.
		canvas.save();
		canvas.clipPath(clipPath);
		float left = cx - radius;
		float bottom = cy + radius;
		// Example: size 200 and percent 0.25 put the water surface 50px above the bottom of the
		// gauge square.
		float level = bottom - size * percent;// 水面高度
		float amplitude = percent <= 0 || percent >= 1 ? 0 : size / 30f;// 满或空时水面是平的
		// The back wave is shifted by π, so its crests sit under the front wave's troughs.
		drawWave(canvas, backWavePaint, left, bottom, size, level, amplitude, phase + (float) Math.PI);
		drawWave(canvas, wavePaint, left, bottom, size, level, amplitude, phase);
		canvas.restore();

		// 边框
		borderPaint.setStrokeWidth(border);
		canvas.drawCircle(cx, cy, radius - border / 2f, borderPaint);

		// 百分比文字
		textPaint.setColor(textColor);
		textPaint.setTextSize(size / 5f);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Offsetting by half of ascent + descent centres the text vertically on cy.
		float baseline = cy - (fm.ascent + fm.descent) / 2f;
		// Example: percent 0.456 shows 46%.
		canvas.drawText(Math.round(percent * 100) + "%", cx, baseline, textPaint);
	}

	/** 从left到left+size画一段正弦水面, 下方填满到bottom */
	private void drawWave(Canvas canvas, Paint paint, float left, float bottom, float size,
			float level, float amplitude, float phase) {
		wavePath.reset();
		wavePath.moveTo(left, bottom);
		int segments = 40;
		for (int i = 0; i <= segments; i++) {
			float x = left + size * i / segments;
			// 1.5 sine periods span the width, sampled at 41 points; the path then drops to bottom
			// and closes, which fills everything under the surface.
			double angle = 2 * Math.PI * i / segments * 1.5 + phase;
			float y = level + (float) (amplitude * Math.sin(angle));
			wavePath.lineTo(x, y);
		}
		wavePath.lineTo(left + size, bottom);
		wavePath.close();
		canvas.drawPath(wavePath, paint);
	}
}
