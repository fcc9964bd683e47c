/*
 * Serves a replaceable list of ready-made page views to a ViewPager. setList swaps the list and
 * notifies the pager. Because getItemPosition returns POSITION_NONE, the pager discards and
 * re-creates every page after each change.
 */
package com.android.hsyApp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的页面适配器，页面列表可随时替换.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> list;

	public ViewPagerAdapter() {
		super();
	}

	/**
	 * 设置（或刷新）页面列表.
	 */
	public void setList(List<View> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, as before the first setList, means no pages.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// 页面可能还挂在旧的ViewPager上（刷新后重新设置适配器时）
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view only from the container passed in.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 列表被清空重建，页面全部重新生成
		return POSITION_NONE;
	}

}
