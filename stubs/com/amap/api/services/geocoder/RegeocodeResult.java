package com.amap.api.services.geocoder;

/** Replacement for the AMap search SDK's result of a reverse lookup. */
public class RegeocodeResult {
	private final RegeocodeQuery query;
	private final RegeocodeAddress address;

	public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		this.query = query;
		this.address = address;
	}

	public RegeocodeQuery getRegeocodeQuery() {
		return query;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
