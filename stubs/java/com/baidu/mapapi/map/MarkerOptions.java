// Stand-in for the Baidu map SDK: the description of a marker (position, icon).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** 本替身的标记不分层 */
	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	@Override
	Overlay createOverlay(BaiduMap map) {
		if (position == null || icon == null) {
			// 真实 SDK 同样要求位置和图标
			throw new IllegalArgumentException("marker's position and icon can not be null");
		}
		return new Marker(map, position, icon);
	}
}
