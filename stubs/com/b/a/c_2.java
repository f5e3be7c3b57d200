package com.b.a;

/** Plain stand-in for the Dropbox SDK's transfer progress listener. */
public abstract class c_2 {
	/** Milliseconds between progress reports. */
	public long a() {
		return 500;
	}

	public abstract void a(long bytes, long total);
}
