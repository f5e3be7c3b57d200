package org.doubango.ngn;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the SIP stack's application base class (doubango-style NGN engine, not served by any
 * registry): it only keeps the running application so the engine and the app can reach a context.
 */
public class NgnApplication extends Application {
	private static NgnApplication sInstance;

	public NgnApplication() {
		sInstance = this;
	}

	public static Context getContext() {
		return sInstance;
	}

	public static NgnApplication getInstance() {
		return sInstance;
	}
}
