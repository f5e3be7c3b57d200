package com.dropbox.client2;

/** Plain stand-in for the Dropbox SDK's transfer progress listener. */
public abstract class ProgressListener {
	/** Milliseconds between progress reports. */
	public long progressInterval() {
		return 500;
	}

	public abstract void onProgress(long bytes, long total);
}
