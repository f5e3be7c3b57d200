package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the AMap map view (a map renderer, not rebuilt): a plain frame that holds the
 * marker info window its AMap shows; the lifecycle calls have nothing to keep.
 */
public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private View infoWindow;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	void showInfoWindow(View view) {
		if (infoWindow != null) {
			removeView(infoWindow);
		}
		infoWindow = view;
		if (view != null) {
			addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
