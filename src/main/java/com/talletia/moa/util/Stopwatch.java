/*
 * Logs the elapsed milliseconds between a mark and later calls, all under one tag.
 */
package com.talletia.moa.util;

import android.util.Log;

/**
 * 测量耗时
 *
 */
public class Stopwatch {

	private long startTime;
	private String tag;

	public Stopwatch(String tag) {
		this.tag = tag;
	}

	public void mark(String msg) {
		startTime = System.currentTimeMillis();
		Log.i(tag, "count down " + msg);
	}

	public long logElapsed(String msg) {
		// Before any mark, startTime is 0, so this measures from the epoch.
		long elapsed = (System.currentTimeMillis() - startTime);
		Log.i(tag, "count down " + msg + " 耗时：" + elapsed);
		return elapsed;
	}

}
