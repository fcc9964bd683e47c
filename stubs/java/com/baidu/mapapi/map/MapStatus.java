// Stand-in for the Baidu map SDK: the map camera (centre point and zoom level).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	/** 地图中心点，未设置时为 null */
	public final LatLng target;
	/** 缩放级别 3-21 */
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
