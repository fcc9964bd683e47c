/*
 * An abstract chart laid out as a horizontal LinearLayout: a vertical-label column at its measured
 * width and a content view taking the remaining width. Both children call computeArea to get the
 * plotting rectangle and the data range, so labels, grid lines and data line up; nothing is cached
 * between measure and draw. addSeries, setCustomLabelFormatter and setHorizontalLabels go through
 * redraw, which remeasures the label column because its width depends on the label text.
 * Subclasses draw each series in drawSeries, mapping points with GraphArea's toPixelX and
 * toPixelY.
 */
package com.android.hsyApp.util.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 折线图等图表的基类: 左边是纵坐标文字, 右边是内容区(网格、横坐标文字和数据线).
 * 子类在{@link #drawSeries}中画出每条数据线.
 */
public abstract class GraphView extends LinearLayout {

	/**
	 * 一个数据点
	 */
	public static class GraphViewData implements GraphViewDataInterface {
		/**
		 * Immutable point; the getters return these fields.
		 */
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}

		@Override
		public double getX() {
			return valueX;
		}

		@Override
		public double getY() {
			return valueY;
		}
	}

	/**
	 * 内容区里画图部分的位置和数据范围
	 */
	protected static class GraphArea {
		/** 画图部分在内容区中的位置(px) */
		public float left, top, width, height;
		/**
		 * Set by computeArea over every point of every series; with no points all four stay 0.
		 */
		public double minX, maxX, minY, maxY;

		/** 数据x对应的横坐标 */
		public float toPixelX(double x) {
			// One distinct x value (or no data) centres horizontally instead of dividing by zero.
			if (maxX == minX) {
				return left + width / 2;
			}
			// minX 0, maxX 10, left 20, width 200: x = 5 maps to 120.
			return left + (float) ((x - minX) / (maxX - minX) * width);
		}

		/** 数据y对应的纵坐标 */
		public float toPixelY(double y) {
			if (maxY == minY) {
				return top + height / 2;
			}
			// Inverted because screen y grows downward: minY 0, maxY 100, top 30, height 200 puts
			// y = 25 at 30 + 0.75 * 200 = 180.
			return top + (float) ((maxY - y) / (maxY - minY) * height);
		}
	}

	/** 默认刻度个数 */
	private static final int DEF_NUM_LABELS = 5;

	protected final Paint paint;
	private final String title;
	/**
	 * Both child views read this list on every draw.
	 */
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final GraphViewStyle graphViewStyle = new GraphViewStyle();
	private CustomLabelFormatter customLabelFormatter;
	/**
	 * null means labels are generated from the data range.
	 */
	private String[] horlabels;
	private final float density;

	private final VerLabelsView verLabelsView;
	private final GraphViewContentView contentView;

	public GraphView(Context context, String title) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(HORIZONTAL);
		this.title = title == null ? "" : title;
		density = context.getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		verLabelsView = new VerLabelsView(context);
		contentView = new GraphViewContentView(context);
		// The label column is measured to its text, and the content view's weight of 1 gives it
		// all the remaining width.
		addView(verLabelsView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(contentView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	public GraphViewStyle getGraphViewStyle() {
		return graphViewStyle;
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		redraw();
	}

	protected List<GraphViewSeries> getSeries() {
		return series;
	}

	public void setCustomLabelFormatter(CustomLabelFormatter customLabelFormatter) {
		this.customLabelFormatter = customLabelFormatter;
		redraw();
	}

	/**
	 * 指定横坐标文字, 从左到右均匀分布; 为null时按数据生成
	 */
	public void setHorizontalLabels(String[] horlabels) {
		this.horlabels = horlabels;
		redraw();
	}

	/** 重新测量并重画 */
	protected void redraw() {
		// The label column's width depends on its labels, so it needs a new layout; the content
		// view only needs redrawing.
		verLabelsView.requestLayout();
		verLabelsView.invalidate();
		contentView.invalidate();
		requestLayout();
	}

	/**
	 * 子类画出一条数据线
	 */
	protected abstract void drawSeries(Canvas canvas, GraphViewSeries series, GraphArea area);

	// ---------------- 计算 ----------------

	/** 文字大小(px) */
	protected float getTextSize() {
		float size = graphViewStyle.getTextSize();
		// A text size of 0 or below in the style falls back to 12sp.
		return size > 0 ? size : 12 * getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * 按内容区大小计算画图部分的位置和数据范围
	 */
	protected GraphArea computeArea(int contentWidth, int contentHeight) {
		GraphArea area = new GraphArea();
		float textSize = getTextSize();
		// The top inset holds half a label height plus 4dp, and 1.5 more text heights when there
		// is a title.
		float topPad = textSize / 2 + 4 * density;
		if (title.length() > 0) {
			topPad += textSize * 1.5f;
		}
		// With textSize 20 and contentWidth 400 this gives bottomPad 40, left 24 and width 352,
		// room for the horizontal labels and the half-widths of the end labels.
		float bottomPad = textSize * 2;// 横坐标文字
		float sidePad = textSize * 1.2f;// 两端文字不被截掉
		area.left = sidePad;
		area.top = topPad;
		// Clamped at 0 so a small or unmeasured view yields an empty area; onMeasure calls with 0
		// x 0 only for the data range.
		area.width = Math.max(0, contentWidth - 2 * sidePad);
		area.height = Math.max(0, contentHeight - topPad - bottomPad);

		// The first point seeds both min and max, so the range isn't anchored at 0.
		boolean first = true;
		for (GraphViewSeries s : series) {
			for (GraphViewDataInterface v : s.getValues()) {
				if (first) {
					area.minX = area.maxX = v.getX();
					area.minY = area.maxY = v.getY();
					first = false;
				} else {
					area.minX = Math.min(area.minX, v.getX());
					area.maxX = Math.max(area.maxX, v.getX());
					area.minY = Math.min(area.minY, v.getY());
					area.maxY = Math.max(area.maxY, v.getY());
				}
			}
		}
		if (area.maxY == area.minY) {
			// 所有值相同时上下各留出一段
			double pad = area.maxY == 0 ? 1 : Math.abs(area.maxY) * 0.1;
			area.maxY += pad;
			area.minY -= pad;
		}
		return area;
	}

	private int getNumVerticalLabels() {
		int n = graphViewStyle.getNumVerticalLabels();
		return n > 0 ? n : DEF_NUM_LABELS;
	}

	/** 纵坐标文字, 从上(最大值)到下(最小值) */
	private String[] getVerticalLabels(GraphArea area) {
		int n = getNumVerticalLabels();
		String[] labels = new String[n];
		// Range 0..100 with 5 labels gives a step of 25, formatted with "0": 100, 75, 50, 25, 0.
		double step = n > 1 ? (area.maxY - area.minY) / (n - 1) : 0;
		// Precision follows the step: none from 10 up, one decimal from 1, two below 1.
		DecimalFormat df = new DecimalFormat(step >= 10 ? "0" : step >= 1 ? "0.0" : "0.00");
		for (int i = 0; i < n; i++) {
			// A single label shows the midpoint of the range.
			double value = n > 1 ? area.maxY - i * step : (area.maxY + area.minY) / 2;
			labels[i] = formatLabel(value, false, df);
		}
		return labels;
	}

	/** 横坐标文字, 从左到右 */
	private String[] getHorizontalLabels(GraphArea area) {
		// Custom labels are returned as given; their count sets the number of vertical grid lines.
		if (horlabels != null) {
			return horlabels;
		}
		int n = graphViewStyle.getNumHorizontalLabels();
		if (n <= 0) {
			n = DEF_NUM_LABELS;
		}
		String[] labels = new String[n];
		double step = n > 1 ? (area.maxX - area.minX) / (n - 1) : 0;
		DecimalFormat df = new DecimalFormat(step >= 10 ? "0" : "0.0");
		for (int i = 0; i < n; i++) {
			double value = n > 1 ? area.minX + i * step : area.minX;
			labels[i] = formatLabel(value, true, df);
		}
		return labels;
	}

	private String formatLabel(double value, boolean isValueX, DecimalFormat df) {
		// A formatter that returns null falls back to the DecimalFormat.
		if (customLabelFormatter != null) {
			String label = customLabelFormatter.formatLabel(value, isValueX);
			if (label != null) {
				return label;
			}
		}
		return df.format(value);
	}

	/** 文字中线在y时的基线 */
	private static float baseline(Paint p, float y) {
		Paint.FontMetrics fm = p.getFontMetrics();
		// ascent is negative, so with ascent -11 and descent 3 the baseline is y + 4, centring the
		// text on y.
		return y - (fm.ascent + fm.descent) / 2;
	}

	/** 内容区当前的画图参数 */
	protected GraphArea getCurrentArea() {
		// Uses the content view's current size so subclasses get the same area it draws with;
		// before layout this is 0 x 0.
		return computeArea(contentView.getWidth(), contentView.getHeight());
	}

	// ---------------- 子控件 ----------------

	/**
	 * 左侧纵坐标文字
	 */
	private class VerLabelsView extends View {
		private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		VerLabelsView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			labelPaint.setTextSize(getTextSize());
			float textWidth = 0;
			// Label text depends only on the data range, so a zero-size area is enough for
			// measuring.
			for (String label : getVerticalLabels(computeArea(0, 0))) {
				textWidth = Math.max(textWidth, labelPaint.measureText(label));
			}
			// Widest label plus 3dp each side, but never narrower than the style's vertical label
			// width.
			int width = Math.max(graphViewStyle.getVerticalLabelsWidth(), (int) (textWidth + 6 * density));
			setMeasuredDimension(resolveSize(width, widthMeasureSpec),
					getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Uses its own height, which matches the content view's in this horizontal layout, so
			// labels line up with the horizontal grid lines.
			GraphArea area = computeArea(contentView.getWidth(), getHeight());
			String[] labels = getVerticalLabels(area);
			labelPaint.setTextSize(getTextSize());
			labelPaint.setColor(graphViewStyle.getVerticalLabelsColor());
			Paint.Align align = graphViewStyle.getVerticalLabelsAlign();
			labelPaint.setTextAlign(align);
			float x;
			// Text sits 3dp in from the chosen edge, or in the middle.
			if (align == Paint.Align.RIGHT) {
				x = getWidth() - 3 * density;
			} else if (align == Paint.Align.CENTER) {
				x = getWidth() / 2f;
			} else {
				x = 3 * density;
			}
			int n = labels.length;
			for (int i = 0; i < n; i++) {
				// The same spacing as the horizontal grid lines in the content view.
				float y = n > 1 ? area.top + area.height * i / (n - 1) : area.top + area.height / 2;
				canvas.drawText(labels[i], x, baseline(labelPaint, y), labelPaint);
			}
		}
	}

	/**
	 * 内容区: 网格、横坐标文字、标题和数据线
	 */
	private class GraphViewContentView extends View {
		private final Paint gridPaint = new Paint();
		private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		GraphViewContentView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			GraphArea area = computeArea(getWidth(), getHeight());
			float textSize = getTextSize();
			gridPaint.setColor(graphViewStyle.getGridColor());
			// At least 1px wide on low-density screens.
			gridPaint.setStrokeWidth(Math.max(1, density));
			labelPaint.setTextSize(textSize);

			// 横向网格线, 与纵坐标文字对应
			int nv = getNumVerticalLabels();
			for (int i = 0; i < nv; i++) {
				// Grid lines span the full content width, side padding included.
				float y = nv > 1 ? area.top + area.height * i / (nv - 1) : area.top + area.height / 2;
				canvas.drawLine(0, y, getWidth(), y, gridPaint);
			}

			// 纵向网格线和横坐标文字
			String[] hl = getHorizontalLabels(area);
			int nh = hl.length;
			labelPaint.setColor(graphViewStyle.getHorizontalLabelsColor());
			labelPaint.setTextAlign(Paint.Align.CENTER);
			// Horizontal labels are centred one text height below the plotting area.
			float labelY = baseline(labelPaint, area.top + area.height + textSize);
			for (int i = 0; i < nh; i++) {
				float x = nh > 1 ? area.left + area.width * i / (nh - 1) : area.left + area.width / 2;
				canvas.drawLine(x, area.top, x, area.top + area.height, gridPaint);
				// A null entry keeps its grid line but draws no text.
				if (hl[i] != null) {
					canvas.drawText(hl[i], x, labelY, labelPaint);
				}
			}

			// 标题
			if (title.length() > 0) {
				// The title reuses the vertical label colour and is centred one text height from
				// the top.
				labelPaint.setColor(graphViewStyle.getVerticalLabelsColor());
				canvas.drawText(title, getWidth() / 2f, baseline(labelPaint, textSize), labelPaint);
			}

			// 数据线
			if (area.width > 0 && area.height > 0) {
				for (GraphViewSeries s : series) {
					drawSeries(canvas, s, area);
				}
			}
		}
	}
}
