package com.android.hsyApp.util.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 折线图: 把数据点连成线, 可在线下方填充颜色, 可画出数据点.
 * getContentList给出每个数据点在内容区中的位置和数值, 供弹出气泡(PicView)使用.
 */
public class LineGraphView extends GraphView {

	private final Paint paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path linePath = new Path();
	private final Path fillPath = new Path();
	private final DecimalFormat contentFormat = new DecimalFormat("0.00");
	private boolean drawBackground = false;
	private float dataPointsRadius = 10f;

	/**
	 * @param color 数据点的颜色
	 */
	public LineGraphView(Context context, String title, int color) {
		super(context, title);
		paintBackground.setStyle(Paint.Style.FILL);
		paintBackground.setColor(Color.argb(64, 0, 119, 204));
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setColor(color);
	}

	/**
	 * 是否在线下方填充背景色
	 */
	public void setDrawBackground(boolean drawBackground) {
		this.drawBackground = drawBackground;
		redraw();
	}

	/**
	 * 线下方填充的颜色
	 */
	@Override
	public void setBackgroundColor(int color) {
		paintBackground.setColor(color);
		redraw();
	}

	/**
	 * 数据点圆的半径(px), 0不画数据点
	 */
	public void setDataPointsRadius(float dataPointsRadius) {
		this.dataPointsRadius = dataPointsRadius;
		redraw();
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewSeries series, GraphArea area) {
		GraphViewDataInterface[] values = series.getValues();
		if (values.length == 0) {
			return;
		}
		linePath.reset();
		fillPath.reset();
		float bottom = area.top + area.height;
		for (int i = 0; i < values.length; i++) {
			float x = area.toPixelX(values[i].getX());
			float y = area.toPixelY(values[i].getY());
			if (i == 0) {
				linePath.moveTo(x, y);
				fillPath.moveTo(x, bottom);
			} else {
				linePath.lineTo(x, y);
			}
			fillPath.lineTo(x, y);
			if (i == values.length - 1) {
				fillPath.lineTo(x, bottom);
				fillPath.close();
			}
		}
		if (drawBackground && values.length > 1) {
			canvas.drawPath(fillPath, paintBackground);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(series.getStyle().thickness);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(series.getStyle().color);
		canvas.drawPath(linePath, paint);
		if (dataPointsRadius > 0) {
			for (GraphViewDataInterface v : values) {
				canvas.drawCircle(area.toPixelX(v.getX()), area.toPixelY(v.getY()), dataPointsRadius, pointPaint);
			}
		}
	}

	/**
	 * 第一条数据线每个点的信息, 每点一个Map:
	 * "markerX"/"markerY"(Float, 点在内容区中的像素位置), "content"(数值文字, 两位小数).
	 * 布局完成前位置为0.
	 */
	public List<Map<String, Object>> getContentList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (getSeries().isEmpty()) {
			return list;
		}
		GraphArea area = getCurrentArea();
		boolean laidOut = area.width > 0 && area.height > 0;
		for (GraphViewDataInterface v : getSeries().get(0).getValues()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("markerX", laidOut ? area.toPixelX(v.getX()) : 0f);
			map.put("markerY", laidOut ? area.toPixelY(v.getY()) : 0f);
			map.put("content", contentFormat.format(v.getY()));
			list.add(map);
		}
		return list;
	}
}
