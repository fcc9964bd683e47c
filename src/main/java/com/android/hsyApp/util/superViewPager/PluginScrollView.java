/*
 * Builds a horizontal row of text tabs inside a scroll view, one per title, and fills each page
 * view with one QyInfo's fields. setDataList rebuilds the tabs, binds the pages and selects the
 * first tab. setViewPager links a ViewPager so that tapping a tab switches its page, and it
 * selects the tab for the pager's current page. buttonSelected recolors every tab and posts a
 * scroll that centres the chosen one. Tabs, pages and infos are matched only by list position.
 */
package com.android.hsyApp.util.superViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.myIndex.info.MyRelativeActivity;
import com.android.hsyApp.util.PublicClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 与ViewPager联动的横向标签栏: 每页一个标签, 点标签切换页面, 翻页时选中对应标签并滚动到可见.
 * 同时把每个亲友的信息(QyInfo)填进对应页面.
 */
public class PluginScrollView extends HorizontalScrollView {

	private static final int SELECTED_COLOR = 0xFF2676E6;
	private static final int UNSELECTED_COLOR = 0xFF666666;

	/**
	 * Sole child of the scroll view. Tabs are added to it in title order, so child i and
	 * tabs.get(i) are the same view.
	 */
	private final LinearLayout tabLayout;
	private final List<TextView> tabs = new ArrayList<TextView>();
	private ViewPager viewPager;
	private Context owner;
	/**
	 * Index last accepted by buttonSelected. The posted scroll reads it when it runs, so only the
	 * latest selection is scrolled to.
	 */
	private int selectedIndex = 0;

	public PluginScrollView(Context context) {
		this(context, null);
	}

	public PluginScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置页面、标签文字和每页的亲友信息, 重建标签栏
	 * @param owner 所在页面, 页面中的刷新按钮会调用它的refresh()
	 */
	public void setDataList(List<View> views, List<String> titles, List<QyInfo> infos, Context owner) {
		// Kept for the refresh buttons bound below; only a MyRelativeActivity reacts to them.
		this.owner = owner;
		// Old tabs are dropped first, so calling this again replaces the bar instead of appending
		// to it.
		tabLayout.removeAllViews();
		tabs.clear();
		// Pixels from dp, rounded to nearest: 12 dp at density 1.33 gives 15.96 + 0.5, truncated
		// to 16.
		int pad = dp(12);
		// A null title list leaves the bar empty, and buttonSelected(0) below then does nothing.
		for (int i = 0; titles != null && i < titles.size(); i++) {
			// Copied to a final local so each click listener keeps its own position.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, dp(6), pad, dp(6));
			tab.setClickable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager != null) {
						viewPager.setCurrentItem(index);
					}
					buttonSelected(index);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tabLayout.addView(tab, lp);
			tabs.add(tab);
		}
		// Pairs pages and infos by position and stops at the shorter list, so extra pages are left
		// unbound and extra infos are ignored.
		for (int i = 0; views != null && infos != null && i < views.size() && i < infos.size(); i++) {
			bindInfo(views.get(i), infos.get(i));
		}
		selectedIndex = 0;
		buttonSelected(0);
	}

	/**
	 * 关联ViewPager, 选中它当前页对应的标签
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		if (viewPager != null) {
			buttonSelected(viewPager.getCurrentItem());
		}
	}

	/**
	 * 选中第index个标签并把它滚动到可见
	 */
	public void buttonSelected(int index) {
		// Out-of-range indexes, including any index on an empty bar, return without changing the
		// selection.
		if (index < 0 || index >= tabs.size()) {
			return;
		}
		selectedIndex = index;
		for (int i = 0; i < tabs.size(); i++) {
			TextView tab = tabs.get(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			tab.setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
			// The selected tab has no background and blue text; every other tab gets the
			// unselected drawable and gray text.
			if (selected) {
				tab.setBackgroundDrawable(null);
			} else {
				tab.setBackgroundResource(R.drawable.btn_scrollview_plugin_unselected);
			}
		}
		// Posted instead of run now, because tab positions are only valid after layout, and a
		// freshly rebuilt bar has not been laid out yet.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToTab(selectedIndex);
			}
		});
	}

	/** 让标签位于可见区域中间 */
	private void scrollToTab(int index) {
		if (index < 0 || index >= tabs.size()) {
			return;
		}
		View tab = tabs.get(index);
		// Puts the tab's centre at the view's centre. A tab at left 300 with width 100 in a
		// 360-wide bar gives 300 + 50 − 180 = 170. Tabs near the start give negative values, which
		// are clamped to 0.
		int x = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
		smoothScrollTo(Math.max(0, x), 0);
	}

	/** 把亲友信息填入页面 */
	private void bindInfo(View page, QyInfo info) {
		setText(page, R.id.qy_name, info.getName());
		setText(page, R.id.qy_yue, PublicClass.changeNum(info.getYue()));
		setText(page, R.id.qy_zongzc, PublicClass.changeNum(info.getZongzc()));
		setText(page, R.id.qy_yvesy, PublicClass.changeNum(info.getYvesy()));
		setText(page, R.id.qy_daibj, PublicClass.changeNum(info.getDaibj()));
		setText(page, R.id.qy_daisy, PublicClass.changeNum(info.getDaisy()));
		setText(page, R.id.qy_leisy, PublicClass.changeNum(info.getLeisy()));
		setText(page, R.id.qy_dongje, PublicClass.changeNum(info.getDongje()));
		setText(page, R.id.qy_slb, PublicClass.changeNum(info.getSlbAmount()));
		View round = page.findViewById(R.id.qy_round);
		// Skips layouts that have no ImageView under this id.
		if (round instanceof ImageView) {
			// 性别"2"为女, 其余显示男头像
			int def = "2".equals(info.getSex()) ? R.drawable.icon_nv : R.drawable.icon_nan;
			PublicClass.loadPic(getContext(), info.getImg(), (ImageView) round, def);
		}
		View btn = page.findViewById(R.id.qy_btn);
		if (btn != null) {
			// 刷新亲友数据
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked at click time, so it uses the owner from the latest setDataList
					// call.
					if (owner instanceof MyRelativeActivity) {
						((MyRelativeActivity) owner).refresh();
					}
				}
			});
		}
	}

	/**
	 * Sets text only when the id resolves to a TextView. A missing view is skipped, and null text
	 * shows as empty.
	 */
	private static void setText(View page, int id, String text) {
		View v = page.findViewById(id);
		if (v instanceof TextView) {
			((TextView) v).setText(text == null ? "" : text);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
