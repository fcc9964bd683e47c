/*
 * Draws the view's drawable, centre-cropped, inside the largest circle that fits the padded
 * content area. onDraw gets a bitmap from toBitmap and builds a BitmapShader whose local matrix
 * scales and centres that bitmap. It then paints one circle with the shader, so nothing outside
 * the circle is drawn. Drawables that are not BitmapDrawables are rendered into an offscreen
 * bitmap, which cachedDrawable and cachedBitmap keep for reuse while the drawable and the size
 * stay the same.
 */
package com.android.hsyApp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形ImageView: 把图片居中裁剪后画在内切圆里
 */
public class RoundImageView extends ImageView {

	/**
	 * Anti-aliasing smooths the circle's edge; the paint is reused on every draw and only its
	 * shader is replaced.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused across draws, so onDraw resets it before setting a new scale and translation.
	 */
	private final Matrix matrix = new Matrix();

	/** 非位图Drawable转换后的缓存 */
	private Drawable cachedDrawable;
	/**
	 * Pairs with cachedDrawable; toBitmap reuses it only for the same drawable instance at the
	 * same width and height.
	 */
	private Bitmap cachedBitmap;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no drawable or padding leaves no room, which also keeps
		// the diameter above zero.
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, w, h);
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return;
		}
		float diameter = Math.min(w, h);
		// 居中裁剪: 按短边缩放到直径
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		matrix.reset();
		matrix.setScale(scale, scale);
		// Moves the scaled bitmap so its centre sits on (cx, cy); with the 160x80 example and cx =
		// 50, the left edge lands at 50 - 80 = -30.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, paint);
	}

	/** Drawable转Bitmap; 位图直接取, 其它按控件大小画出来 */
	private Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		// A new bitmap is rendered when the drawable instance changes or its intrinsic size (or
		// the fallback view size) changes.
		if (cachedDrawable == drawable && cachedBitmap != null
				&& cachedBitmap.getWidth() == bw && cachedBitmap.getHeight() == bh) {
			return cachedBitmap;
		}
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		// The drawable's own bounds are saved and restored, so drawing it at bitmap size does not
		// move it for ImageView.
		Rect old = drawable.copyBounds();
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(c);
		drawable.setBounds(old);
		cachedDrawable = drawable;
		cachedBitmap = bitmap;
		return bitmap;
	}
}
