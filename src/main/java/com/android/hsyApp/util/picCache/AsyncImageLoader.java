package com.android.hsyApp.util.picCache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 异步加载网络图片，加载完成后在主线程回调.
 */
public class AsyncImageLoader {

	/**
	 * 图片加载完成的回调（主线程），失败时bitmap为null
	 */
	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	private Context context;
	// 是否同时缓存到文件
	private boolean cache2File = false;

	public AsyncImageLoader(Context context) {
		this.context = context == null ? null : context.getApplicationContext();
		if (this.context == null) {
			this.context = context;
		}
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	/**
	 * 下载图片
	 * 
	 * @param url 图片地址
	 * @param cache2Memory 是否放入内存缓存
	 * @param callback 回调；内存中已有时立即回调
	 * @return 内存中已有的图片，否则null（稍后通过回调给出）
	 */
	public Bitmap downloadImage(final String url, final boolean cache2Memory,
			final ImageCallback callback) {
		Bitmap cached = ImageCache.fromMemory(url);
		if (cached != null) {
			if (callback != null) {
				callback.onImageLoaded(cached, url);
			}
			return cached;
		}
		if (url == null || url.trim().equals("")) {
			if (callback != null) {
				callback.onImageLoaded(null, url);
			}
			return null;
		}
		final boolean toFile = cache2File;
		ImageCache.pool().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageCache.load(context, url, toFile);
				if (bitmap != null && cache2Memory) {
					ImageCache.toMemory(url, bitmap);
				}
				ImageCache.mainHandler().post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onImageLoaded(bitmap, url);
						}
					}
				});
			}
		});
		return null;
	}

}
