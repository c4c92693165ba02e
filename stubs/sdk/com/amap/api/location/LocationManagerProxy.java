/*
 * Stand-in for the AMap location SDK: hands on to Android's own LocationManager for the fix and
 * to Geocoder for its city. Without a position the listener gets error code 12.
 */
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {

	private static final int NO_POSITION = 12;

	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy(activity);
	}

	/**
	 * Reports the last known position at once, then every update of Android's providers.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toAMap(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String p) {
			}

			@Override
			public void onProviderDisabled(String p) {
			}
		};
		listeners.put(listener, forward);
		Location last = null;
		try {
			for (String p : manager.getProviders(true)) {
				manager.requestLocationUpdates(p, minTime, minDistance, forward, Looper.getMainLooper());
				Location l = manager.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
		} catch (SecurityException e) {
			last = null;
		}
		// The provider argument only names the empty fix. Updates come from every enabled Android
		// provider, unlike AMap's chosen one.
		listener.onLocationChanged(last != null ? toAMap(last)
				: new AMapLocation(new Location(provider), null, null, new AMapLocException(NO_POSITION, "没有定位信息")));
	}

	private AMapLocation toAMap(Location location) {
		try {
			List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				// The city code here is Android Geocoder's postal code, not AMap's own city code.
				return new AMapLocation(location, a.getLocality(), a.getPostalCode(), new AMapLocException(0, ""));
			}
		} catch (IOException e) {
			return new AMapLocation(location, null, null, new AMapLocException(NO_POSITION, e.getMessage()));
		}
		return new AMapLocation(location, null, null, new AMapLocException(NO_POSITION, "未找到所在城市"));
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	public void destroy() {
		for (LocationListener l : listeners.values()) {
			manager.removeUpdates(l);
		}
		listeners.clear();
	}
}
