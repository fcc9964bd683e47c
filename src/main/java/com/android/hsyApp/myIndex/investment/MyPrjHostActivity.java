/*
 * Hosts the three investment lists (repaying, bidding, ended) as tabs, and each tab runs its own
 * activity through an Intent with FLAG_ACTIVITY_CLEAR_TOP. onCreate adds the tabs in order and
 * sizes their titles, leaving only the first tab dark. A listener then recolours the titles on
 * every switch, so the current tab is black and the rest are grey.
 */
package com.android.hsyApp.myIndex.investment;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.hsyApp.R;

/**
 * 我的投资：回款中 投标中 已结束
 */
@SuppressWarnings("deprecation")
public class MyPrjHostActivity extends TabActivity {

	// 定义TabHost变量
	private TabHost tabhost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_prj_host);

		// TabActivity needs the layout to hold a TabHost with the framework's tabhost id. Tabs are
		// added in index order 0 to 2, and the colouring loops below rely on that order.
		tabhost = this.getTabHost();

		tabhost.addTab(tabhost
				.newTabSpec("1")
				.setIndicator("回款中")
				.setContent(
						new Intent(MyPrjHostActivity.this,
								MyPrjBackActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		tabhost.addTab(tabhost
				.newTabSpec("2")
				.setIndicator("投标中")
				.setContent(
						new Intent(MyPrjHostActivity.this,
								MyPrjBiddingActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		tabhost.addTab(tabhost
				.newTabSpec("3")
				.setIndicator("已结束")
				.setContent(
						new Intent(MyPrjHostActivity.this,
								MyPrjFinalActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		TabWidget tabWidget = tabhost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextSize(15);
			// Tab 0 is the one shown at start, so it keeps its default colour and only the others
			// are greyed.
			if (i != 0) {
				tv.setTextColor(Color.parseColor("#999999"));
			}
		}

		tabhost.setOnTabChangedListener(new OnTabChangedListener());

	}

	private class OnTabChangedListener implements OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
				TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i)
						.findViewById(android.R.id.title);
				// The colour is chosen by the getCurrentTab index. For example, after a switch to
				// the tab tagged "2", index 1 turns black and indexes 0 and 2 turn grey.
				if (tabhost.getCurrentTab() == i) {
					// 选中
					tv.setTextColor(Color.parseColor("#000000"));
				} else {
					// 不选中
					tv.setTextColor(Color.parseColor("#999999"));
				}
				// 刷新
				tabhost.setCurrentTabByTag(tabId);
			}

		}
	}
}
