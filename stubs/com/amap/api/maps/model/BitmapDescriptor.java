package com.amap.api.maps.model;

/** Replacement for the AMap map SDK's marker icon: a drawable resource. */
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
