package com.amap.api.services.geocoder;

import java.util.List;

/** Replacement for the AMap search SDK's result of a name search. */
public class GeocodeResult {
	private final List<GeocodeAddress> addresses;

	public GeocodeResult(List<GeocodeAddress> addresses) {
		this.addresses = addresses;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addresses;
	}
}
