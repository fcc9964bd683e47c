// Stand-in for the Baidu map SDK: a plain FrameLayout that shows each marker of its BaiduMap as a clickable image at its projected place (no map tiles).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private static final int MAX_OFFSET = 1000000;

	private final BaiduMap map;
	private final View myLocationDot;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
		map = new BaiduMap(this);
		// 我的位置：一个蓝色圆点
		int size = Math.round(14 * getResources().getDisplayMetrics().density);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.rgb(0x2B, 0x7B, 0xE4));
		dot.setStroke(Math.max(1, size / 7), Color.WHITE);
		myLocationDot = new View(context);
		myLocationDot.setBackgroundDrawable(dot);
		myLocationDot.setContentDescription("my location");
		myLocationDot.setVisibility(View.GONE);
		addView(myLocationDot, new LayoutParams(size, size));
	}

	public BaiduMap getMap() {
		return map;
	}

	/** 本替身没有缩放按钮 */
	public void showZoomControls(boolean show) {
	}

	/**
	 * onResume and onPause do nothing here. The Baidu SDK's MapView pauses and resumes its map
	 * rendering in them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Only the overlays and marker views are cleared here. The SDK's onDestroy also frees the
	 * map's resources.
	 */
	public void onDestroy() {
		map.clear();
	}

	void addMarkerView(Marker marker) {
		ImageView v = marker.makeView();
		v.setContentDescription("marker " + map.getMarkers().size());
		addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void removeMarkerViews() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) != myLocationDot) {
				removeViewAt(i);
			}
		}
	}

	void refresh() {
		MyLocationData data = map.getLocationData();
		myLocationDot.setVisibility(map.isMyLocationEnabled() && data != null ? View.VISIBLE
				: View.GONE);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		LatLng centre = map.getMapStatus().target;
		if (centre == null) {
			// 没有设置中心点时以第一个标注或我的位置为中心
			if (!map.getMarkers().isEmpty()) {
				centre = map.getMarkers().get(0).getPosition();
			} else if (map.getLocationData() != null) {
				centre = new LatLng(map.getLocationData().latitude,
						map.getLocationData().longitude);
			} else {
				return;
			}
		}
		double worldSize = 256 * Math.pow(2, map.getMapStatus().zoom)
				* getResources().getDisplayMetrics().density;
		double cx = mercatorX(centre.longitude) * worldSize;
		double cy = mercatorY(centre.latitude) * worldSize;
		int w = right - left;
		int h = bottom - top;
		for (Marker m : map.getMarkers()) {
			if (m.view == null) {
				continue;
			}
			int x = w / 2 + clamp(mercatorX(m.getPosition().longitude) * worldSize - cx);
			int y = h / 2 + clamp(mercatorY(m.getPosition().latitude) * worldSize - cy);
			int mw = m.view.getMeasuredWidth();
			int mh = m.view.getMeasuredHeight();
			// 图标底边中点对准坐标
			m.view.layout(x - mw / 2, y - mh, x - mw / 2 + mw, y);
		}
		MyLocationData data = map.getLocationData();
		if (data != null) {
			int x = w / 2 + clamp(mercatorX(data.longitude) * worldSize - cx);
			int y = h / 2 + clamp(mercatorY(data.latitude) * worldSize - cy);
			int dw = myLocationDot.getMeasuredWidth();
			int dh = myLocationDot.getMeasuredHeight();
			myLocationDot.layout(x - dw / 2, y - dh / 2, x - dw / 2 + dw, y - dh / 2 + dh);
		}
	}

	private static int clamp(double offset) {
		return (int) Math.round(Math.max(-MAX_OFFSET, Math.min(MAX_OFFSET, offset)));
	}

	// 墨卡托投影，0..1
	private static double mercatorX(double lng) {
		return (lng + 180) / 360;
	}

	private static double mercatorY(double lat) {
		double l = Math.max(-85, Math.min(85, lat));
		double s = Math.sin(Math.toRadians(l));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
