/*
 * BitmapDrawable that recycles its bitmap once it is neither displayed nor cached. The display
 * count is changed under the object lock; recycleIfUnused then recycles only if both counters are
 * zero or below, the drawable has been displayed at least once, and the bitmap exists and is not
 * yet recycled.
 */
package com.belrazo.binder.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.belrazo.binder.util.Logger;

public class CountingBitmapDrawable extends BitmapDrawable {

	private int cacheCount;
	private int displayCount;
    /**
     * Set on the first display. For example, one display followed by one hide brings displayCount
     * back to zero with cached true, so the bitmap is recycled.
     */
    private boolean cached;
	
	public void setBeingDisplayed(boolean isBeingDisplayed) {
		synchronized(this) {
			if (isBeingDisplayed) {
				displayCount++;
				cached = true;
			} else {
				displayCount--;
			}
		}
		recycleIfUnused();
	}
	
	private synchronized void recycleIfUnused() {	
		if (cacheCount <= 0 && displayCount <= 0 && cached && hasValidBitmap()) {
			Logger.logDebug("CountingBitmapDrawable", "No longer being used or cached so recycling. " + toString());
			getBitmap().recycle();
		}
	}
	
	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}

}
