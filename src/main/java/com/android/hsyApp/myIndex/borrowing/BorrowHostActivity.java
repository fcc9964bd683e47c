/*
 * Hosts the three loan-project list screens as tabs, each started from an Intent so that it runs
 * as a child activity whose getParent() is this host. After adding the tabs it sets every title to
 * size 15 and greys all but the first, and a tab-change listener recolours the titles so that only
 * the selected one is black.
 */
package com.android.hsyApp.myIndex.borrowing;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.hsyApp.R;

public class BorrowHostActivity extends TabActivity {
	private TabHost tabhost;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_borrow_host);
		tabhost=this.getTabHost();
		tabhost.addTab(tabhost.newTabSpec("1").setIndicator("还款中").setContent(new Intent(this,BorrowBackActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("2").setIndicator("投标中").setContent(new Intent(this,BorrowBiddingActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("3").setIndicator("已结束").setContent(new Intent(this,BorrowFinishActivity.class)));
		
		TabWidget tabWidget = tabhost.getTabWidget();
		// Tab 0 keeps its default colour because it is the tab shown when the host starts.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
		    // 设置字体大小
		    TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
		    tv.setTextSize(15);
		    if (i != 0) {
		    	tv.setTextColor(Color.parseColor("#999999"));
		    }
		}
		tabhost.setOnTabChangedListener(new OnTabChangedListener());
	}

	private class OnTabChangedListener implements TabHost.OnTabChangeListener {
		public void onTabChanged(String tabId) {
			for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
				//title 为系统自带的title的id
				TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				// getCurrentTab already refers to the newly chosen tab when this listener runs, so
				// only its title turns black.
				if(tabhost.getCurrentTab() == i){
					//选中
					tv.setTextColor(Color.parseColor("#000000"));
				}else{
					//不选中
					tv.setTextColor(Color.parseColor("#999999"));
				}
				// tabId is the tab that was just selected, so this selects the current tab again
				// on each pass.
				tabhost.setCurrentTabByTag(tabId);
			}
		}
	}
}
