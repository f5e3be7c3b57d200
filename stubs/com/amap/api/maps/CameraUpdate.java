package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** Replacement for the AMap map SDK's camera move: target and zoom. */
public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
