package com.android.hsyApp.util.picCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 把网络图片显示到ImageView上：内存缓存、文件缓存，后台线程下载.
 * 
 * 同一个ImageView先后显示多个地址时，只显示最后一个。
 */
public class ImageLoader {

	// 每个ImageView最后要显示的地址
	private static final Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private Context context;

	public ImageLoader(Context context) {
		this.context = context == null ? null : context.getApplicationContext();
		if (this.context == null) {
			this.context = context;
		}
	}

	/**
	 * 显示图片，加载完成前保留ImageView原来的内容
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		views.put(imageView, url);
		Bitmap cached = ImageCache.fromMemory(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (url == null || url.trim().equals("")) {
			return;
		}
		ImageCache.pool().execute(new Runnable() {
			@Override
			public void run() {
				if (!isWanted(imageView, url)) {
					return;
				}
				final Bitmap bitmap = ImageCache.load(context, url, true);
				if (bitmap == null) {
					return;
				}
				ImageCache.toMemory(url, bitmap);
				ImageCache.mainHandler().post(new Runnable() {
					@Override
					public void run() {
						if (isWanted(imageView, url)) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static boolean isWanted(ImageView imageView, String url) {
		String wanted = views.get(imageView);
		return wanted != null && wanted.equals(url);
	}

}
