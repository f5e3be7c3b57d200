package com.talletia.qr_code.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Shows the points of a code the decoder has found so far on the viewfinder.
 */
public final class ViewfinderResultCallback implements ResultPointCallback {

	private final ViewfinderView viewfinderView;

	public ViewfinderResultCallback(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}
}
