package com.umeng.analytics;

import android.content.Context;

/**
 * Plain stand-in for the Umeng analytics agent (an analytics service, not rebuilt): the app
 * reports each screen's resume and pause; nothing is recorded or sent.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
