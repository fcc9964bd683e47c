package com.android.hsyApp.util.chart;

/**
 * 图表中的一条数据线: 说明、样式和数据点
 */
public class GraphViewSeries {

	/**
	 * 数据线样式: 颜色和线宽(px)
	 */
	public static class GraphViewSeriesStyle {
		public int color = 0xff0077cc;
		public int thickness = 3;

		public GraphViewSeriesStyle() {
		}

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	private final String description;
	private final GraphViewSeriesStyle style;
	private final GraphViewDataInterface[] values;

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewDataInterface[] values) {
		this.description = description;
		this.style = style != null ? style : new GraphViewSeriesStyle();
		this.values = values != null ? values : new GraphViewDataInterface[0];
	}

	public String getDescription() {
		return description;
	}

	public GraphViewSeriesStyle getStyle() {
		return style;
	}

	public GraphViewDataInterface[] getValues() {
		return values;
	}
}
