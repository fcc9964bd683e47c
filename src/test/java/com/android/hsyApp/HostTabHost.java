package com.android.hsyApp;

import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a tab: Robolectric's TabHost records a tab instead of building it; this also gives
 * the TabWidget the indicator view (with its android.R.id.title text) that Android's TabHost adds.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowTabHost {

	/**
	 * Each recorded tab also gets one indicator in the TabWidget: a LinearLayout holding a
	 * TextView with id android.R.id.title and the spec's label. Code that counts the widget's
	 * children or reads a tab's title then finds one entry per tab.
	 */
	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		TabWidget widget = getTabWidget();
		// With no TabWidget, the tab is only recorded.
		if (widget != null) {
			TextView title = new TextView(widget.getContext());
			title.setId(android.R.id.title);
			title.setText(shadowOf(spec).getIndicatorLabel());
			LinearLayout indicator = new LinearLayout(widget.getContext());
			indicator.addView(title);
			widget.addView(indicator);
		}
	}

	/** Like Android's TabHost: drops every tab and its indicator; no tab is current until one is added. */
	@Implementation
	protected void clearAllTabs() {
		java.util.List<?> specs = ReflectionHelpers.getField(this, "tabSpecs");
		specs.clear();
		// -1 means no tab is current. The field is looked up on ShadowTabHost, which declares it.
		ReflectionHelpers.setField(ShadowTabHost.class, this, "currentTab", -1);
		TabWidget widget = getTabWidget();
		if (widget != null) {
			widget.removeAllViews();
		}
	}

	/** Like Android's TabHost, a switch to the tab already shown does nothing (and calls no listener). */
	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		if (index != getCurrentTab()) {
			super.setCurrentTab(index);
		}
	}

	/**
	 * Same rule as setCurrentTab, matched by tag.
	 */
	@Implementation
	@Override
	protected void setCurrentTabByTag(String tag) {
		String current = getCurrentTabTag();
		// A null tag always reaches the super call, since it is never taken as equal to the
		// current tag.
		if (tag == null || !tag.equals(current)) {
			super.setCurrentTabByTag(tag);
		}
	}
}
