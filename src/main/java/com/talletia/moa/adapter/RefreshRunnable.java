/*
 * Background pass for FriendsAdapter: it copies displayItems when constructed, flags usage on that
 * copy away from the caller's thread, then sends callbackHandler an empty what-0 message.
 */
package com.talletia.moa.adapter;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

class RefreshRunnable implements Runnable {
	final FriendsAdapter adapter;
	final List<Object> snapshot;
	
	RefreshRunnable(FriendsAdapter adapter) {
		this.adapter = adapter;
		snapshot = new ArrayList<Object>(adapter.displayItems);
	}

	@Override
	public void run() {
		adapter.markIxinUsers(snapshot);
		Message msg = adapter.callbackHandler.obtainMessage();
		msg.what = 0;
		msg.sendToTarget();
	}
	
}
