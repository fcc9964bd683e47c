// Stand-in for the Baidu map search SDK: reverse geocoding answered by Android's android.location.Geocoder, the listener called on the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

	private static Geocoder sGeocoder;
	private static Context sGeocoderContext;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	/**
	 * 本替身所用的 Android Geocoder（每个应用 Context 一个）；主机（如测试）可以在它上面准备地址。
	 */
	public static synchronized Geocoder getAndroidGeocoder(Context context) {
		Context app = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (sGeocoder == null || sGeocoderContext != app) {
			sGeocoder = new Geocoder(app, Locale.CHINA);
			sGeocoderContext = app;
		}
		return sGeocoder;
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 同步查询 Android Geocoder，结果（从不为 null）投递到主线程的监听器。
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.getLocation() == null) {
			return false;
		}
		// Unlike the Baidu SDK, which sends the query to its service and returns at once, this
		// stub runs the Android Geocoder lookup on the calling thread, so this call blocks until
		// that lookup ends.
		final ReverseGeoCodeResult result = lookUp(option.getLocation());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	private ReverseGeoCodeResult lookUp(LatLng ll) {
		Context context = SDKInitializer.getApplicationContext();
		if (context == null) {
			return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, ll);
		}
		try {
			List<Address> found = getAndroidGeocoder(context).getFromLocation(
					ll.latitude, ll.longitude, 1);
			if (found == null || found.isEmpty()) {
				return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, ll);
			}
			return new ReverseGeoCodeResult(found.get(0), ll);
		} catch (IOException e) {
			return new ReverseGeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR, ll);
		} catch (IllegalArgumentException e) {
			// 坐标超出范围
			return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, ll);
		}
	}
}
