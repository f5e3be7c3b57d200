package com.lidroid.xutils.bitmap.callback;

/** Replacement for xUtils' origin of a loaded bitmap. */
public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
