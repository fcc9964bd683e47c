/*
 * Feeds a looping ad carousel. It reports Integer.MAX_VALUE pages and maps position p to image p
 * mod list size, so one ImageView can back several live positions. useCount counts those positions
 * per view by identity. destroyItem detaches a view only at its last use, so one position being
 * destroyed never removes an image still shown at another.
 */
package com.android.hsyApp.index;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.hsyApp.web.WebUsualActivity;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页广告轮播适配器，页数无限，按位置循环取图片.
 * 
 * 带tag（链接地址）的图片点击后在网页中打开.
 */
class AdPagerAdapter extends PagerAdapter {

	private List<ImageView> imageList;
	private Context context;
	// 每个ImageView当前被几个位置使用（图片少或跳页时同一个View会用在多个位置）
	private Map<View, Integer> useCount = new IdentityHashMap<View, Integer>();

	AdPagerAdapter(List<ImageView> imageList, Context context) {
		this.imageList = imageList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 images, position 7 maps to image 1. The list must be non-empty,
		// because a size of 0 makes the modulo throw.
		final ImageView image = imageList.get(position % imageList.size());
		// 同一个View可能已在容器中，先移除再加入
		if (image.getParent() instanceof ViewGroup) {
			((ViewGroup) image.getParent()).removeView(image);
		}
		// Only images with a non-empty tag get a click listener; the tag is read again from the
		// view at click time.
		if (image.getTag() != null && !image.getTag().toString().equals("")) {
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("webUrl", v.getTag().toString());
					intent.setClass(context, WebUsualActivity.class);
					context.startActivity(intent);
				}
			});
		}
		container.addView(image);
		Integer n = useCount.get(image);
		// For example, with 1 image, positions 4 and 5 both map to it and its count becomes 2.
		// Destroying position 4 lowers the count to 1 and leaves the image attached.
		useCount.put(image, n == null ? 1 : n + 1);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 只有没有别的位置再用这个View时才移除
		View view = (View) object;
		Integer n = useCount.get(view);
		if (n != null && n > 1) {
			useCount.put(view, n - 1);
			return;
		}
		useCount.remove(view);
		// The view is removed only if it still sits in this container.
		if (view.getParent() == container) {
			container.removeView(view);
		}
	}

}
