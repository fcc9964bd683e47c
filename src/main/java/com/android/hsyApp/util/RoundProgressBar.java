/*
 * Draws a circular progress ring: a full background circle, an arc of 360 * progress / max degrees
 * starting at twelve o'clock, and a centred label. Colours, ring width, text size, max, style and
 * percentage display come from the RoundProgressBar styled attributes, with defaults when absent.
 * setProgress clamps and stores progress and text under the object lock, then calls
 * postInvalidate, so it can be called from a worker thread. onDraw reads the label through
 * getCentreText under the same lock.
 */
package com.android.hsyApp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.hsyApp.R;

/**
 * 圆环进度控件: 整圈底环 + 从顶部顺时针的进度弧, 中间显示文字
 * (有文字时显示文字, 否则按textIsDisplayable显示百分比)
 */
public class RoundProgressBar extends View {

	/**
	 * One paint is reconfigured for the ring, the arc and the text in turn, so each section sets
	 * every property it relies on.
	 */
	private Paint paint;
	private int roundColor;// 圆环颜色
	private int roundProgressColor;// 进度颜色
	private float roundWidth;// 圆环宽度
	private int textColor;// 中间文字颜色
	private float textSize;// 中间文字大小
	private int max;// 进度的最大值
	private int progress;// 进度的值
	private boolean textIsDisplayable;// 是否显示中间的百分比
	/**
	 * With a value other than STROKE or FILL the switch draws no arc, and getCentreText shows no
	 * percentage; custom text still shows.
	 */
	private int style;// 空心或实心

	/**
	 * Never null: it starts empty and setProgress turns null into "", and empty means the
	 * percentage fallback.
	 */
	private String text = "";

	public static final int STROKE = 0;
	public static final int FILL = 1;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

		// The dimension defaults use density (4dp ring) and scaledDensity (14sp text), so the text
		// follows the user's font-size setting.
		float density = context.getResources().getDisplayMetrics().density;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// 获取自定义属性和默认值(默认: 灰色底环、蓝色进度和文字)
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.parseColor("#CBCBCB"));
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.parseColor("#2676E6"));
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 4 * density);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.parseColor("#2676E6"));
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 14 * scaledDensity);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100); // 100为默认
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
		// The TypedArray must be recycled once all attributes are read.
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centreX = getWidth() / 2;
		int centreY = getHeight() / 2;
		// Half the shorter side, so the ring fits a non-square view.
		int centre = Math.min(centreX, centreY); // 取短边的一半
		// Subtracting half the stroke keeps the stroke's outer edge inside the view; e.g. a 100x80
		// view with roundWidth 8 gives centre 40 and radius 36.
		int radius = (int) (centre - roundWidth / 2); // 圆环半径
		// A stroke as wide as the view leaves no radius, so nothing is drawn.
		if (radius <= 0) {
			return;
		}

		// 底环
		paint.setShader(null);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// 进度弧, 从顶部开始顺时针
		RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		// max 0 gives a sweep of 0 and avoids dividing by zero; progress 25 of 100 gives 90
		// degrees.
		float sweep = max > 0 ? 360f * progress / max : 0;
		paint.setColor(roundProgressColor);
		switch (style) {
			case STROKE: {
				paint.setStyle(Paint.Style.STROKE);
				// -90 degrees is the top, and a positive sweep runs clockwise.
				canvas.drawArc(oval, -90, sweep, false, paint);
				break;
			}
			case FILL: {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// useCenter true draws a pie wedge back to the centre; it is skipped at zero
				// progress.
				if (progress != 0)
					canvas.drawArc(oval, -90, sweep, true, paint);
				break;
			}
		}

		// 中间文字
		String centreText = getCentreText();
		if (centreText.length() > 0) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// ascent is negative and descent positive, so this centres the glyphs on centreY; e.g.
			// ascent -13 and descent 3 put the baseline at centreY + 5.
			float baseline = centreY - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(centreText, centreX, baseline, paint);
			// Alignment goes back to LEFT.
			paint.setTextAlign(Paint.Align.LEFT);
		}
	}

	/**
	 * 中间显示的文字: 设定了文字就显示文字, 否则可显示时显示百分比
	 */
	private synchronized String getCentreText() {
		// Non-empty custom text wins over the percentage.
		if (text != null && text.length() > 0) {
			return text;
		}
		if (textIsDisplayable && style == STROKE && max > 0) {
			// The cast truncates: progress 2 of 3 gives 66.66, shown as "66%".
			return (int) (((float) progress / (float) max) * 100) + "%";
		}
		return "";
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max) {
		// Zero is accepted; onDraw then draws no arc and shows no percentage.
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
	 * 设置进度和中间文字，此为线程安全控件
	 * 由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()
	 */
	public synchronized void setProgress(int progress, String text) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Clamped against the current max so the arc never passes a full circle; 150 with max 100
		// stores 100.
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		this.text = text == null ? "" : text;
		// Queues a redraw on the UI thread from any calling thread.
		postInvalidate();
	}
}
