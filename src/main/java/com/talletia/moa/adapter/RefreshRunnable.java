package com.talletia.moa.adapter;

import android.os.Message;

/**
 * Runs off the main thread: marks service users in the shown items, then notifies callbackHandler
 * with what = 0. callbackHandler must be set first.
 */
class RefreshRunnable implements Runnable {
	final FriendsAdapter adapter;
	
	RefreshRunnable(FriendsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.markIxinUsers(adapter.displayItems);
		Message msg = adapter.callbackHandler.obtainMessage();
		msg.what = 0;
		msg.sendToTarget();
	}
	
}
