// Stand-in for the Baidu map SDK: a marker on the map, shown by the MapView as a clickable image that reports a tap to the map's OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final BaiduMap map;
	private final LatLng position;
	private BitmapDescriptor icon;
	ImageView view;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
		this.map = map;
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		if (icon == null) {
			throw new IllegalArgumentException("marker's icon can not be null");
		}
		this.icon = icon;
		if (view != null) {
			view.setImageBitmap(icon.getBitmap());
		}
	}

	/** 地图上表示这个标注的视图（点它即点标注） */
	ImageView makeView() {
		view = new ImageView(map.getMapView().getContext());
		view.setImageBitmap(icon.getBitmap());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.performMarkerClick(Marker.this);
			}
		});
		return view;
	}
}
