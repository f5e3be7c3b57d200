package com.talletia.moa.activity;

import com.talletia.moa.service.MOAConnection;

/**
 * Stays signed in after the other login was not forced: logs in to the chat server again.
 */
class ReconnectRunnable implements Runnable {

	final MutualLoginActivity activity;

	ReconnectRunnable(MutualLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			MOAConnection.getInstance().login();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
