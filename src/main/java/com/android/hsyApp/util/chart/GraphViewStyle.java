package com.android.hsyApp.util.chart;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * 图表的样式: 网格和坐标文字的颜色、文字大小、刻度个数、纵坐标区域宽度与对齐
 */
public class GraphViewStyle {
	private int verticalLabelsColor = Color.DKGRAY;
	private int horizontalLabelsColor = Color.DKGRAY;
	private int gridColor = Color.LTGRAY;
	/** 文字大小(px), 0表示用默认值 */
	private float textSize = 0;
	/** 纵坐标区域的最小宽度(px), 0表示按文字自动 */
	private int verticalLabelsWidth = 0;
	/** 纵坐标刻度个数, 0表示用默认值 */
	private int numVerticalLabels = 0;
	/** 横坐标刻度个数, 0表示用默认值 */
	private int numHorizontalLabels = 0;
	private Paint.Align verticalLabelsAlign = Paint.Align.LEFT;

	public GraphViewStyle() {
	}

	public GraphViewStyle(int vLabelsColor, int hLabelsColor, int gridColor) {
		this.verticalLabelsColor = vLabelsColor;
		this.horizontalLabelsColor = hLabelsColor;
		this.gridColor = gridColor;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int c) {
		gridColor = c;
	}

	public int getHorizontalLabelsColor() {
		return horizontalLabelsColor;
	}

	public void setHorizontalLabelsColor(int c) {
		horizontalLabelsColor = c;
	}

	public int getVerticalLabelsColor() {
		return verticalLabelsColor;
	}

	public void setVerticalLabelsColor(int c) {
		verticalLabelsColor = c;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public int getVerticalLabelsWidth() {
		return verticalLabelsWidth;
	}

	public void setVerticalLabelsWidth(int verticalLabelsWidth) {
		this.verticalLabelsWidth = verticalLabelsWidth;
	}

	public int getNumVerticalLabels() {
		return numVerticalLabels;
	}

	public void setNumVerticalLabels(int numVerticalLabels) {
		this.numVerticalLabels = numVerticalLabels;
	}

	public int getNumHorizontalLabels() {
		return numHorizontalLabels;
	}

	public void setNumHorizontalLabels(int numHorizontalLabels) {
		this.numHorizontalLabels = numHorizontalLabels;
	}

	public Paint.Align getVerticalLabelsAlign() {
		return verticalLabelsAlign;
	}

	public void setVerticalLabelsAlign(Paint.Align verticalLabelsAlign) {
		this.verticalLabelsAlign = verticalLabelsAlign;
	}
}
