package com.amap.api.services.geocoder;

/** Replacement for the AMap search SDK's address found for a point. */
public class RegeocodeAddress {
	private final String formatAddress;

	public RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
