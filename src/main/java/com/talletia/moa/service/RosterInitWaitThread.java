/*
 * Background thread that blocks on the roster's monitor until the roster reports it is initialized
 * or the packet reply timeout runs out. It then sends the ROSTER_INITIALIZED broadcast whether
 * loading finished, timed out or was interrupted.
 */
package com.talletia.moa.service;

import android.content.Intent;

import com.talletia.moa.constant.ActionConstants;

import org.jivesoftware.smack.SmackConfiguration;

class RosterInitWaitThread extends Thread {
	private final MOAConnection connection;

	RosterInitWaitThread(MOAConnection connection) {
		this.connection = connection;
	}

	// Waits up to the packet reply timeout for the roster to load, then broadcasts
	public void run() {
		if (!this.connection.roster.isRosterInitialized())
			try {
				// wait() needs the roster's monitor to be held, and it wakes when another thread
				// notifies on that same roster object.
				synchronized (this.connection.roster) {
					long waitTime = SmackConfiguration.getPacketReplyTimeout();
					long start = System.currentTimeMillis();
					while ((!this.connection.roster.isRosterInitialized()) && (waitTime > 0L)) {
						this.connection.roster.wait(waitTime);
						long now = System.currentTimeMillis();
						// Subtracting the time slept on each wake keeps the total within the
						// timeout; for example, a 5000 ms timeout with a wake at 2000 ms leaves
						// 3000 ms.
						waitTime -= now - start;
						start = now;
					}
				}
			} catch (InterruptedException e) {
				// Ignore.
			}
		Intent intent = new Intent(ActionConstants.BroadcastActions.ROSTER_INITIALIZED);
		this.connection.mContext.sendBroadcast(intent);
	}
}
