// Stand-in for the Baidu location SDK: one location fix, taken from an android.location.Location of the host.
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String time;

	public BDLocation(Location fix) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		radius = fix.hasAccuracy() ? fix.getAccuracy() : 0f;
		long t = fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis();
		// 百度 SDK 的时间格式
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date(t));
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 定位精度（米） */
	public float getRadius() {
		return radius;
	}

	/** 定位时间，yyyy-MM-dd HH:mm:ss */
	public String getTime() {
		return time;
	}
}
