package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the AMap location SDK's (not served) location manager, over Android's
 * LocationManager: provider "lbs" is the network provider, and GPS is added when enabled. A
 * minTime of -1 asks for a single fix. Fixes reach the listener as AMapLocation.
 */
public class LocationManagerProxy {
	public static final String NETWORK = "lbs";

	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnabled;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnabled = enable;
		if (enable) {
			for (LocationListener listener : listeners.values()) {
				request(LocationManager.GPS_PROVIDER, 0, 0, listener);
			}
		}
	}

	public void requestLocationUpdates(String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			public void onLocationChanged(Location location) {
				if (minTime < 0) {
					removeUpdates(listener);
				}
				listener.onLocationChanged(new AMapLocation(location));
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		listeners.put(listener, forward);
		long interval = Math.max(minTime, 0);
		request(NETWORK.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider, interval, minDistance, forward);
		if (gpsEnabled) {
			request(LocationManager.GPS_PROVIDER, interval, minDistance, forward);
		}
	}

	private void request(String provider, long minTime, float minDistance, LocationListener listener) {
		try {
			if (locationManager.getAllProviders().contains(provider)) {
				locationManager.requestLocationUpdates(provider, minTime, minDistance, listener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// Without the location permission no fix arrives; callers time out.
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : listeners.values()) {
			locationManager.removeUpdates(forward);
		}
		listeners.clear();
	}
}
