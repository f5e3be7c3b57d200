package com.amap.api.location;

import android.location.LocationListener;

/** Replacement for the AMap location SDK's listener: Android's, plus fixes as AMapLocation. */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
