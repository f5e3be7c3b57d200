package com.amap.api.maps.model;

/** Replacement for the AMap map SDK's coordinate. */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
