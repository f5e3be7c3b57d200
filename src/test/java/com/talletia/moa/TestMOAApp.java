package com.talletia.moa;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;

/**
 * The messenger's Application as the tests run it (robolectric.properties names it): MOAApp itself, except that
 * the crash handler it installs, which ends the process after an uncaught exception, is taken off again, since
 * all tests share one JVM and a task left over from one test must not end the run. For the same reason the
 * background loads that the app starts finish within the test that started them.
 */
public class TestMOAApp extends MOAApp {

	@Override
	public void onCreate() {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}

	@Override
	public void onTerminate() {
		FutureTask<Void> drained = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(drained);
		try {
			drained.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			// a task still running is left to the runner
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		super.onTerminate();
	}
}
