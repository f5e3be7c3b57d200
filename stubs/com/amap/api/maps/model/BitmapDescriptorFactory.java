package com.amap.api.maps.model;

/** Replacement for the AMap map SDK's icon factory. */
public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
