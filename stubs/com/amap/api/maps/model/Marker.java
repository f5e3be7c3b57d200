package com.amap.api.maps.model;

/**
 * Replacement for the AMap map SDK's marker. Showing its info window hands it to the map's
 * InfoWindowAdapter, whose view the MapView then shows.
 */
public final class Marker {
	public interface InfoWindowHost {
		void showInfoWindow(Marker marker);
	}

	private final InfoWindowHost host;
	private LatLng position;
	private String title;
	private String snippet;

	public Marker(InfoWindowHost host, MarkerOptions options) {
		this.host = host;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}
}
