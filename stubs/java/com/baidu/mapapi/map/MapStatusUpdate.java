// Stand-in for the Baidu map SDK: a change of the map camera (new centre and/or zoom).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng target;
	final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** 应用到当前状态；中心点为 null 时保持原中心 */
	MapStatus applyTo(MapStatus status) {
		LatLng t = target != null ? target : status.target;
		float z = zoom != null ? zoom.floatValue() : status.zoom;
		return new MapStatus(t, z);
	}
}
