package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/** Replacement for the AMap location SDK's fix: an Android Location with its error. */
public class AMapLocation extends Location {
	private AMapLocException exception = new AMapLocException(0, "success");

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public void setAMapException(AMapLocException exception) {
		this.exception = exception;
	}
}
