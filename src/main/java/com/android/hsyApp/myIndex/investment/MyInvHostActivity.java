/*
 * Hosts two tabs, each running its own activity: transferable items and items already being
 * transferred. Titles are set to size 15. The selected tab's title is black and the others are
 * grey, and the change listener keeps these colours in step with the selection.
 */
package com.android.hsyApp.myIndex.investment;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.hsyApp.R;

public class MyInvHostActivity extends TabActivity {

	private TabHost tabhost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_my_inv_host);
		tabhost = getTabHost();
		
		// Tags "1" and "2" are the ids that onTabChanged receives; CLEAR_TOP is set on each tab's
		// intent.
		tabhost.addTab(tabhost.newTabSpec("1").setIndicator("可转让").setContent(new Intent(this,MyTransferActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		tabhost.addTab(tabhost.newTabSpec("2").setIndicator("转让中").setContent(new Intent(this,MyTransferingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))); 
	    
		TabWidget tabWidget = tabhost.getTabWidget();
		for(int i=0;i<tabWidget.getChildCount();i++){
			TextView tv = (TextView)tabWidget.getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(15);
			// Only the first tab starts selected, so every other title starts grey.
			if(i!=0){
				tv.setTextColor(Color.parseColor("#999999"));
			}
		}
		tabhost.setOnTabChangedListener(new OnTabChangedListener());
	}
	
	
	private class OnTabChangedListener implements TabHost.OnTabChangeListener{

		@Override
		public void onTabChanged(String tabId) {
			for(int i=0;i<tabhost.getTabWidget().getChildCount();i++){
				TextView tv = (TextView)tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				// Compares by index, which matches the order in which the tabs were added.
				if(tabhost.getCurrentTab()==i){
					tv.setTextColor(Color.parseColor("#000000"));
				}else{
					tv.setTextColor(Color.parseColor("#999999"));
				}
				tabhost.setCurrentTabByTag(tabId);
			}
		}
	}
	
	

}
