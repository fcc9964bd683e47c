/*
 * A custom view that paints a chart marker: a ring at a point, a rounded label box above and to
 * the left of it with a small pointer triangle, and white centred text. The point and the text are
 * read from the map under the keys markerX, markerY and content on every draw. A Scroller drives
 * smooth scrolling: smoothScrollBy starts a scroll from the last target, and computeScroll steps
 * scrollTo until the Scroller finishes.
 */
package com.android.hsyApp.util.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.Scroller;

import java.util.Map;

public class PicView extends View{
	private Canvas allCanvas;
	protected Context context;
	Map<String, Object> resMap;
	int lastColor;
	
	public PicView(Context context,Map<String, Object> resMap,int color) {
		super(context);
		
		this.context = context;
		this.resMap = resMap;
		
		this.lastColor = color;
		mScroller = new Scroller(context);
		setWillNotDraw(false);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The canvas is kept so that drawMarker can use it. It is null before the first draw, so
		// drawMarker only works when called from onDraw.
		this.allCanvas = canvas;
		drawMarker();
	}
	
	public void drawMarker(){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		// These values must be Float objects. A missing key fails when it is unboxed. X is shifted
		// 84 pixels to the right.
		float markerX = (Float)(resMap.get("markerX"))+84f;
		float markerY = (Float)(resMap.get("markerY"));
		String content = resMap.get("content").toString();
		//圆
		paint.setColor(lastColor);
		allCanvas.drawCircle(markerX, markerY, DensityUtil.dip2px(context, 5), paint);
		paint.setColor(Color.WHITE);
		allCanvas.drawCircle(markerX, markerY, DensityUtil.dip2px(context, 3), paint);
		//矩形
		Rect rect = new Rect();
		paint.getTextBounds(content, 0, content.length(), rect);
		paint.setAntiAlias(true);
		paint.setColor(lastColor);
		// The anchor moves 5 pixels left and 5 down. The box spans from 36 dp to 18 dp above this
		// point, and the triangle hangs from its bottom edge.
		markerX = markerX -5;
		markerY = markerY + 5;
		RectF rectF = new RectF(markerX-DensityUtil.dip2px(context, rect.width()*5/6)-5-DensityUtil.dip2px(context, 8), markerY - DensityUtil.dip2px(context, 36),
				rect.width()*1/6 + markerX + DensityUtil.dip2px(context, DensityUtil.dip2px(context, 3)+5),markerY - DensityUtil.dip2px(context, 18));
		allCanvas.drawRoundRect(rectF,DensityUtil.dip2px(context, 3) , DensityUtil.dip2px(context, 3), paint);;
		//三角形
		Path path = new Path();
		path.moveTo(markerX, markerY-DensityUtil.dip2px(context, 18)); // 此点为多边形的起点
		path.lineTo(markerX, markerY-DensityUtil.dip2px(context, 10));
		path.lineTo(markerX-DensityUtil.dip2px(context, 5), markerY-DensityUtil.dip2px(context, 18));
		path.close(); // 使这些点构成封闭的多边形
		allCanvas.drawPath(path, paint);
		//文字
		paint.setColor(Color.WHITE);
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// The top of the box plus half of the height left over after the font's top-to-bottom span
		// centres the text; subtracting fontMetricsInt.top, which is negative, moves that to the
		// baseline, and 5 more pixels nudge it down.
		int baseline = (int) (rectF.top + (rectF.bottom - rectF.top - fontMetricsInt.bottom
				+ fontMetricsInt.top)
				/ 2f
				- fontMetricsInt.top+5);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(DensityUtil.dip2px(context, 15));
		allCanvas.drawText(content, rectF.centerX(), baseline, paint);
	}
	private Scroller mScroller;

	/**
	 * 滚动到指定位置
	 * 
	 * @param fx
	 * @param fy
	 */
	public void smoothScrollTo(int fx, int fy) {
		// The delta is measured from the Scroller's final position, so a call made during a
		// running scroll aims from that scroll's target, not from the current spot.
		int dx = fx - mScroller.getFinalX();
		int dy = fy - mScroller.getFinalY();
		smoothScrollBy(dx, dy);
	}

	/**
	 * 带滚动的移动
	 * 
	 * @param dx
	 * @param dy
	 */
	public void smoothScrollBy(int dx, int dy) {
		// 设置mScroller的滚动偏移量
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx,
				dy);
		invalidate();// 这里必须调用invalidate()才能保证computeScroll()会被调用，否则不一定会刷新界面，看不到滚动效果
	}

	/**
	 * 滚动的回调方法，当回调得到时候更新自己的控件
	 */
	@Override
	public void computeScroll() {
		// 判断Scroller是否执行完毕
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(),
					mScroller.getCurrY());
			// 通过重绘来重复调用computeScroll
			postInvalidate();
		}
		super.computeScroll();
	}
}
