/*
 * Draws a progress ring that is open at the bottom: a gray track covering roundP of the circle
 * with round end caps, then a progress arc of the same width running clockwise from the lower
 * left. Colors, width, maximum and style come from styled attributes at construction. setProgress
 * clamps the value and requests a redraw from any thread. STROKE draws the arc with round caps at
 * both ends of the progress, while FILL draws a pie wedge. With colorFulFlag set, the track and
 * its caps are skipped and a horizontal gradient shader paints the progress arc.
 */
package com.android.hsyApp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.android.hsyApp.R;

/**
 * 带圆头的弧形进度控件
 */
public class RoundProgressBarIndex extends View {

	private Paint paint;
	private Paint roundPaint;
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int max;// 进度的最大值
	private int progress;// 进度的值
	private boolean colorFulFlag = false;// 渐变圈开关
	/**
	 * Fraction of the circle the track covers; at 0.8 the arc spans 288 degrees and leaves a
	 * 72-degree gap centered at the bottom.
	 */
	private float roundP = 0.8f;

	private int style;
	private String text = "";

	public static final int STROKE = 0;
	public static final int FILL = 1;

	public RoundProgressBarIndex(Context context) {
		this(context, null);
	}

	public RoundProgressBarIndex(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBarIndex(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		roundPaint = new Paint();
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

		// Attributes are read by index within the RoundProgressBar styleable, with defaults red,
		// green, 5 pixels, 100 and style 0 (STROKE).
		roundColor = mTypedArray.getColor(0, Color.RED);
		roundProgressColor = mTypedArray.getColor(1, Color.GREEN);
		roundWidth = mTypedArray.getDimension(2, 5);
		max = mTypedArray.getInteger(5, 100); // 100为默认
		style = mTypedArray.getInt(7, 0);
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		roundColor = Color.parseColor("#CBCBCB");
		int centre = getWidth() / 2; // 获取居中心
		// Half the stroke is subtracted so the stroke's outer edge touches the view edge; the ring
		// is sized from the width alone.
		int radius = (int) (centre - roundWidth / 2); // 圆环半径

		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// Start point of the track, 36 degrees clockwise from the bottom when roundP is 0.8: x =
		// centre - sin(36) * radius, y = centre + cos(36) * radius. With width 200 and roundWidth
		// 10, centre 100 and radius 95 give about (44.2, 176.9).
		float xpotion = centre - (float) (Math.sin(360f * (1 - roundP) / 2 * Math.PI / 180) * radius);
		float yposition = centre + (float) (Math.cos(360f * (1 - roundP) / 2 * Math.PI / 180) * radius);

		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿

		if (colorFulFlag) {
			LinearGradient gradient = new LinearGradient(0, getWidth(), getWidth(), getWidth(), Color.parseColor("#e96569"), Color.parseColor("#4fa3cb"), Shader.TileMode.MIRROR);
			paint.setShader(gradient);
		} else {
			// Starts at 90 + 36 = 126 degrees and sweeps 288, ending at 54 degrees, so the gap
			// sits symmetrically around the bottom.
			canvas.drawArc(oval, 90 + 360f * (1 - roundP) / 2, 360 * roundP, false, paint); // 根据进度画圆弧

			roundPaint.setStyle(Paint.Style.FILL);
			roundPaint.setColor(roundColor);
			roundPaint.setAntiAlias(true);
			canvas.drawCircle(xpotion, yposition, roundWidth / 2, roundPaint);
			float syposition = (float) (Math.sin(360f * (1 - roundP) / 2 * Math.PI / 180) * radius);
			// The end cap mirrors the start cap across the vertical center line: adding twice the
			// horizontal offset gives x = centre + sin(36) * radius, about 155.8 in the example.
			canvas.drawCircle(2 * syposition + xpotion, yposition, roundWidth / 2, roundPaint);
		}

		// 设置进度是实心还是空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(roundProgressColor); // 设置进度的颜色
		switch (style) {
			case STROKE: {
				paint.setStyle(Paint.Style.STROKE);
				// Sweep scales with progress / max in float arithmetic; progress 50 of 100 gives
				// 144 degrees, ending at 270, the top of the ring.
				canvas.drawArc(oval, 90 + 360f * (1 - roundP) / 2, progress * 360 * roundP / max, false, paint); // 根据进度画圆弧
				if (progress > 0) {
					roundPaint.setColor(roundProgressColor);
					// 绘制进度小球开始
					canvas.drawCircle(xpotion, yposition, roundWidth / 2, roundPaint);
					// The moving cap sits at the arc's end, measured from the bottom as before: in
					// the example the angle is 144 + 36 = 180, giving (100, 5), the top.
					xpotion = centre - (float) (Math.sin((progress * 360 * roundP / max + 360f * (1 - roundP) / 2) * Math.PI / 180) * radius);
					yposition = centre + (float) (Math.cos((progress * 360 * roundP / max + 360f * (1 - roundP) / 2) * Math.PI / 180) * radius);
					canvas.drawCircle(xpotion, yposition, roundWidth / 2, roundPaint);
					// 绘制进度小球结束
				}
				break;
			}
			case FILL: {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// useCenter true closes the arc to the center as a wedge; progress 0 draws
				// nothing.
				if (progress != 0)
					canvas.drawArc(oval, 90 + 360f * (1 - roundP) / 2, progress * 360 * roundP / max, true, paint); // 根据进度画圆弧
				break;
			}
		}
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件
	 * 由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()
	 */
	public synchronized void setProgress(int progress, String text) {
		this.text = text;
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped, so the following check always passes and every
		// non-negative call stores the value; postInvalidate may be called off the UI thread.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

	public int getCricleColor() {
		return roundColor;
	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public boolean isColorFulFlag() {
		return colorFulFlag;
	}

	public void setColorFulFlag(boolean colorFulFlag) {
		this.colorFulFlag = colorFulFlag;
	}

}
