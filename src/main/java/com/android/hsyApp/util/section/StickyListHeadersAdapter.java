/*
 * Lets a list adapter also supply group header views for its positions.
 */
package com.android.hsyApp.util.section;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 支持分组吸顶标题的列表适配器。
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	public View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Identifies the group whose header covers this position.
	 */
	public long getHeaderId(int position);
}
