// Stand-in for the Baidu map search SDK: a reverse geocoding result, filled from an android.location.Address.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	private String address = "";
	private LatLng location;

	/** 没有结果：只带错误码，地址为空串 */
	public ReverseGeoCodeResult(ERRORNO error, LatLng location) {
		super(error);
		this.location = location;
	}

	/**
	 * The address text comes from Android's Address, its lines joined by spaces, not from the
	 * address Baidu's service returns.
	 */
	public ReverseGeoCodeResult(Address a, LatLng location) {
		super(ERRORNO.NO_ERROR);
		this.location = location;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			String line = a.getAddressLine(i);
			if (line != null && line.length() > 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(line);
			}
		}
		if (sb.length() == 0) {
			// 没有整行地址时按 省市区街道门牌 拼
			String[] parts = { a.getAdminArea(), a.getLocality(),
					a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare() };
			for (String p : parts) {
				if (p != null) {
					sb.append(p);
				}
			}
		}
		address = sb.toString();
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
