package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** Replacement for the AMap map SDK's camera move factory. */
public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom);
	}
}
