// Stand-in for the Baidu map SDK: the map of a MapView; keeps the overlays, camera, my-location data and mode set on it, and reports tapped markers.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(null, 12f);
	private boolean myLocationEnabled;
	private MyLocationConfiguration locationConfig = new MyLocationConfiguration(
			MyLocationConfiguration.LocationMode.NORMAL, true, null);
	private MyLocationData locationData;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	MapView getMapView() {
		return mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		mapView.refresh();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// 没有动画，直接移到目标状态
		setMapStatus(update);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		status = update.applyTo(status);
		mapView.refresh();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** 名字沿用旧版 SDK 的拼写 */
	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		if (config != null) {
			locationConfig = config;
		}
		followLocation();
		mapView.refresh();
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return locationConfig;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		followLocation();
		mapView.refresh();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void clear() {
		overlays.clear();
		mapView.removeMarkerViews();
	}

	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			return null;
		}
		Overlay overlay = options.createOverlay(this);
		overlays.add(overlay);
		if (overlay instanceof Marker) {
			mapView.addMarkerView((Marker) overlay);
		}
		return overlay;
	}

	/** 地图上现有的标注，按添加顺序 */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : overlays) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** 用户点了一个标注（由标注的视图调用）；返回监听器是否处理了点击 */
	public boolean performMarkerClick(Marker marker) {
		if (marker == null || !overlays.contains(marker) || markerClickListener == null) {
			return false;
		}
		return markerClickListener.onMarkerClick(marker);
	}

	// 跟随、罗盘模式下地图中心跟着我的位置走
	private void followLocation() {
		if (myLocationEnabled && locationData != null
				&& locationConfig.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
			// Only the centre follows the location here, and compass mode does not turn the map by
			// the direction as in the Baidu SDK.
			status = new MapStatus(new com.baidu.mapapi.model.LatLng(
					locationData.latitude, locationData.longitude), status.zoom);
		}
	}
}
