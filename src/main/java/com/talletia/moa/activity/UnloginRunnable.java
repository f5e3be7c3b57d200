/*
 * Wraps the activity connection's unLoginBee2c call in a Runnable.
 */
package com.talletia.moa.activity;

class UnloginRunnable implements Runnable {
	final ChattingActivity activity;

	UnloginRunnable(ChattingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.connection.unLoginBee2c();
	}
}
