package com.talletia.moa;

/**
 * The messenger's Application as the tests run it (robolectric.properties names it): MOAApp itself, except that
 * the crash handler it installs, which ends the process after an uncaught exception, is taken off again, since
 * all tests share one JVM and a task left over from one test must not end the run.
 */
public class TestMOAApp extends MOAApp {

	@Override
	public void onCreate() {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}
}
