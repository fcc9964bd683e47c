/*
 * Converts dp and sp to whole pixels with the display's density and scaledDensity, rounding to the
 * nearest pixel.
 */
package com.android.hsyApp.util.chart;

import android.content.Context;

/**
 * dp、sp与像素的换算.
 */
public class DensityUtil {

	/**
	 * dp 转为像素（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// At density 1.5, 10.5dp is 15.75, which rounds to 16px.
		return Math.round(dpValue * density);
	}

	/**
	 * sp 转为像素，随系统字体大小缩放
	 */
	public static int sp2px(Context context, float spValue) {
		float scaled = context.getResources().getDisplayMetrics().scaledDensity;
		return Math.round(spValue * scaled);
	}

}
