/*
 * Wraps one BaseUtil image-cache download so it can run on another thread, passing both fields
 * through unchanged.
 */
package com.talletia.moa.util;

final class PathRunnable implements Runnable {
	final String path;
	final boolean isFullUrl;
	PathRunnable(String path, boolean isFullUrl) {
		this.path = path;
		this.isFullUrl = isFullUrl;
	}

	public void run() {
		BaseUtil.downloadImageToCache(path, isFullUrl);
	}
}
