/*
 * Hosts the two tabs of the investment home screen, one running PrjIndexActivity and one running
 * TransferActivity. onCreate builds both tabs and styles their titles grey at size 15. It then
 * selects the tab named by the optional "flag" extra, or the first tab when the extra is absent,
 * and colours that tab's title black. OnTabChangedListener keeps this colouring in step through
 * changeFouc whenever the selection changes.
 */
package com.android.hsyApp.prjIndex;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.hsyApp.R;

/**
 * 投资首页
 */
@SuppressWarnings("deprecation")
public class PriHostActivity extends TabActivity {
	public TabHost tabhost; //一个包含选项卡的活动
	/**
	 * Holds the most recently created instance, set in onCreate, so other code can reach the tab
	 * host without being passed a reference.
	 */
	public static PriHostActivity ptjHostAct = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ptjHostAct = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题栏
		setContentView(R.layout.activity_pri_host);
		tabhost = getTabHost();
		
		//获取标记
		String flag = getIntent().getStringExtra("flag");
		
		//加入tabhost
		tabhost.addTab(tabhost.newTabSpec("0")
				.setIndicator("投资") //设置TabHost标题
				//通过Intent来加载Activity
				.setContent(new Intent(this,PrjIndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				));
		tabhost.addTab(tabhost.newTabSpec("1")
				.setIndicator("转让") //设置TabHost标题
				//通过Intent来加载Activity
				.setContent(new Intent(this,TransferActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				));

		//取得TabWidget
		final TabWidget tabWidget = tabhost.getTabWidget();
		//设置选择（底部的标签）导航栏字体颜色和大小
		for(int i=0;i<tabWidget.getChildCount();i++){
			//取得TabHost第i项
			View view = tabWidget.getChildAt(i);
			//设置TabHost第i项字体大小
			TextView tv = (TextView) view.findViewById(android.R.id.title);
			tv.setTextSize(15);
			//设置TabHost第i项字体颜色
			tv.setTextColor(Color.parseColor("#999999"));
		}
		//此类的实例将在当前选择更改时收到通知
		tabhost.setOnTabChangedListener(new OnTabChangedListener());
		
		if(flag==null){
			//取得第一项，之后更改其颜色
			View view = tabWidget.getChildAt(0);
			TextView tv = (TextView)view.findViewById(android.R.id.title);
			tv.setTextSize(15);
			tv.setTextColor(Color.parseColor("#000000"));
		}else{
			// The flag is a tab index matching the tags "0" and "1" above, so "1" opens the
			// transfer tab.
			tabhost.setCurrentTab(Integer.parseInt(flag));
			View view = tabWidget.getChildAt(Integer.parseInt(flag));
			TextView tv = (TextView)view.findViewById(android.R.id.title);
			tv.setTextColor(Color.parseColor("#000000"));
		}
	}

	private class OnTabChangedListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			changeFouc(tabId,tabhost);
		}
	}

	//修改底部tab的字体颜色
	public void changeFouc(String tabId, TabHost tabhost) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			// Colours the current tab black and all others grey. setCurrentTabByTag is called with
			// the same tag on each pass, re-selecting the tab already chosen.
			TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			if (tabhost.getCurrentTab() == i) {
				tv.setTextColor(Color.parseColor("#000000"));
			} else {
				tv.setTextColor(Color.parseColor("#999999"));
			}
			tabhost.setCurrentTabByTag(tabId);
		}
	}

	//px 转sp
	public static int px2sp(Context context, float pxValue) {
		//pxValue是px值       
		float fontScale = context.getResources().getDisplayMetrics().density;
		// Divides by display density and adds 0.5 so the int cast rounds to the nearest value. For
		// example, 31 px at density 2.0 gives 15.5 + 0.5 = 16.
		return (int) (pxValue / fontScale + 0.5f);
	}
}
