// Stand-in for the Baidu location SDK: hands the host LocationManager's last known fix (GPS, network, passive) to its listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	// 开始后：立刻交一次定位结果，之后按 scanSpan 间隔重复（scanSpan < 1000 只交一次）
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver();
			int span = option.getScanSpan();
			if (started && span >= 1000) {
				mainHandler.postDelayed(this, span);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		mainHandler.post(tick);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(tick);
	}

	public boolean isStarted() {
		return started;
	}

	/** 把主机最近一次的定位交给各监听器；主机没有定位时什么也不交 */
	private void deliver() {
		// The host's last fix is passed on as it is and the option's coordinate type is never
		// applied. The Baidu SDK returns coordinates in the requested type.
		Location fix = lastKnownFix();
		if (fix == null) {
			return;
		}
		BDLocation location = new BDLocation(fix);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}

	private Location lastKnownFix() {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		for (String provider : PROVIDERS) {
			if (!option.isOpenGps() && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				Location fix = lm.getLastKnownLocation(provider);
				if (fix != null) {
					return fix;
				}
			} catch (SecurityException e) {
				// 没有定位权限
			} catch (IllegalArgumentException e) {
				// 主机没有这个 provider
			}
		}
		return null;
	}
}
