package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map controller (a map renderer, not rebuilt): it keeps the markers and the
 * camera, shows a marker's info window from the adapter in its MapView, and takes screenshots of
 * that view. No map tiles are drawn.
 */
public class AMap implements Marker.InfoWindowHost {
	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InfoWindowAdapter infoWindowAdapter;
	private LatLng cameraTarget;
	private float cameraZoom;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
		if (callback != null) {
			handler.postDelayed(new Runnable() {
				public void run() {
					callback.onFinish();
				}
			}, durationMs);
		}
	}

	public void showInfoWindow(Marker marker) {
		if (infoWindowAdapter == null) {
			return;
		}
		View view = infoWindowAdapter.getInfoWindow(marker);
		if (view == null) {
			view = infoWindowAdapter.getInfoContents(marker);
		}
		mapView.showInfoWindow(view);
	}

	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		handler.post(new Runnable() {
			public void run() {
				int width = Math.max(mapView.getWidth(), 1);
				int height = Math.max(mapView.getHeight(), 1);
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mapView.draw(new Canvas(bitmap));
				listener.onMapScreenShot(bitmap);
			}
		});
	}
}
