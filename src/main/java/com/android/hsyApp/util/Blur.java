/*
 * Blurs a snapshot of an activity's window into an overlay ImageView. makeClassAction draws the
 * decor view into a bitmap one eighth of its size, hiding the overlay during the draw, then runs a
 * three-pass box blur and shows the result stretched with FIT_XY. goneBackImage hides the overlay
 * and recycles that bitmap. Both paths go through releaseImage, so a shown snapshot is recycled
 * before it is replaced.
 */
package com.android.hsyApp.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 毛玻璃效果：打开新页面前把当前页面截图、模糊后盖在页面上.
 */
public class Blur {

	// 截图缩小的倍数（缩小后再模糊，又快又省内存）
	private static final int SCALE = 8;
	// 模糊半径（缩小后的像素）
	private static final int RADIUS = 3;
	// 盒式模糊的次数，三次近似高斯模糊
	private static final int PASSES = 3;

	/**
	 * 截取activity当前画面，模糊后显示在overlay上（由调用者设为可见）
	 */
	public static void makeClassAction(Activity activity, ImageView overlay) {
		if (activity == null || overlay == null) {
			return;
		}
		try {
			View decor = activity.getWindow().getDecorView();
			int width = decor.getWidth();
			int height = decor.getHeight();
			if (width <= 0 || height <= 0) {
				return;
			}
			// Example: a 1080x1920 window gives a 135x240 bitmap; max(1, …) keeps a very small
			// window from asking createBitmap for a zero-sized bitmap, which it rejects.
			int w = Math.max(1, width / SCALE);
			int h = Math.max(1, height / SCALE);
			// 直接按缩小后的尺寸绘制截图
			Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(small);
			// Scaling the canvas lets decor.draw render straight into the small bitmap instead of
			// drawing at full size and shrinking afterwards.
			canvas.scale((float) w / width, (float) h / height);
			// 遮罩本身不进截图
			boolean shown = overlay.getVisibility() == View.VISIBLE;
			if (shown) {
				overlay.setVisibility(View.INVISIBLE);
			}
			decor.draw(canvas);
			if (shown) {
				overlay.setVisibility(View.VISIBLE);
			}

			boxBlur(small, RADIUS, PASSES);

			// Recycles the previous snapshot before the new one is set.
			releaseImage(overlay);
			overlay.setScaleType(ImageView.ScaleType.FIT_XY);
			overlay.setImageBitmap(small);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回页面时隐藏遮罩并释放截图
	 */
	public static void goneBackImage(ImageView overlay) {
		if (overlay == null) {
			return;
		}
		overlay.setVisibility(View.GONE);
		releaseImage(overlay);
	}

	private static void releaseImage(ImageView overlay) {
		Drawable d = overlay.getDrawable();
		// The drawable is detached before its bitmap is recycled, so the view never draws a
		// recycled bitmap.
		overlay.setImageDrawable(null);
		if (d instanceof BitmapDrawable) {
			Bitmap old = ((BitmapDrawable) d).getBitmap();
			if (old != null && !old.isRecycled()) {
				old.recycle();
			}
		}
	}

	/**
	 * 对bitmap做多次横向+纵向的盒式模糊（原地修改，bitmap须可写）
	 */
	static void boxBlur(Bitmap bitmap, int radius, int passes) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each pass blurs rows from pixels into temp, then columns from temp back into pixels, so
		// the final result always ends up in pixels.
		for (int p = 0; p < passes; p++) {
			blurLine(pixels, temp, w, h, radius, true);
			blurLine(temp, pixels, w, h, radius, false);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/**
	 * 一维滑动窗口平均，边缘像素向外延伸。horizontal为true时按行，否则按列
	 */
	private static void blurLine(int[] src, int[] dst, int w, int h,
			int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		// With RADIUS 3 the window holds 7 samples.
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// 初始化窗口 [-radius, radius]
			for (int i = -radius; i <= radius; i++) {
				// clamp repeats the edge pixel for positions outside the line, so every average
				// divides by the full window.
				int c = src[start + clamp(i, len) * step];
				// The unsigned shift keeps alpha in 0..255 even when the top bit of the int is
				// set.
				sa += c >>> 24;
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				dst[start + i * step] = ((sa / window) << 24)
						| ((sr / window) << 16) | ((sg / window) << 8)
						| (sb / window);
				// 窗口右移一格
				int out = src[start + clamp(i - radius, len) * step];
				int in = src[start + clamp(i + radius + 1, len) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	/**
	 * Example with len 135: -2 maps to 0 and 137 maps to 134.
	 */
	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}

}
