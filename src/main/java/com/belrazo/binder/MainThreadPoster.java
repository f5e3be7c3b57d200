/*
 * Lazily created singleton whose Handler is bound to the main Looper, so post queues a Runnable to
 * run on the main thread. getInstance is synchronized so only one instance is made.
 */
package com.belrazo.binder;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {
	private static MainThreadPoster instance = null;
	private Handler handler = null;

	private MainThreadPoster() {
		handler = new Handler(Looper.getMainLooper());
	}

	synchronized public static MainThreadPoster getInstance() {
		if (instance == null) {
			instance = new MainThreadPoster();
		}

		return instance;
	}

	public void post(Runnable task) {
		handler.post(task);
	}
}
