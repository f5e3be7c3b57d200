package com.lidroid.xutils.http.callback;

/** Replacement for xUtils' upload progress hook: returning false stops the upload. */
public interface RequestCallBackHandler {
	boolean updateProgress(long total, long current, boolean forceUpdateUI);
}
