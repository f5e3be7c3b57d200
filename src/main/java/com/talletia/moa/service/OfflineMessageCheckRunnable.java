/*
 * Polls the shared static offline message counter through the connection's handler and uses two
 * equal reads in a row as the sign that offline delivery has ended. At the first change it
 * broadcasts a begin event and sets the offline flags. When the count stops changing it broadcasts
 * a finished event and resets the counter to zero for the next session.
 */
package com.talletia.moa.service;

import android.content.Intent;
import android.util.Log;

import com.talletia.moa.activity.ChatActivity;
import com.talletia.moa.constant.ActionConstants;

class OfflineMessageCheckRunnable implements Runnable {
	private final MOAConnection connection;

	/**
	 * Last count seen; because it starts at 0, a counter still at 0 on the first run ends the
	 * check at once. For example, counts 3, then 7, then 7 give begin, a repost, and then
	 * finished.
	 */
	int num = 0;

	OfflineMessageCheckRunnable(MOAConnection connection) {
		this.connection = connection;
	}

	// Re-checks every 5 seconds until the offline message count stops changing
	public void run() {
		Log.e("offline", "runable's num is " + String.valueOf(this.num) + " and offline is "
				+ String.valueOf(MOAConnection.offline_msg_num));

		if (this.num == MOAConnection.offline_msg_num) {
			Log.e("offline", " offline msg received finished , total is " + String.valueOf(MOAConnection.offline_msg_num));
			MOAConnection.offline_msg_num = 0;
			Intent i = new Intent();
			i.setAction(ActionConstants.BroadcastActions.OFFLINE_MSG_FINISHED);
			this.connection.mContext.sendBroadcast(i);
			Log.e("offline", "send broadcast offline finished");
		} else {
			// The isFirst flag limits the begin broadcast and the offline flags to the first
			// change the checker sees.
			if ((MOAConnection.offline_msg_num >= 0) && (MOAConnection.isFirst)) {
				MOAConnection.isFirst = false;
				ChatActivity.isOffline = true;
				Intent i = new Intent();
				i.setAction(ActionConstants.BroadcastActions.OFFLINE_MSG_BEGIN);
				this.connection.mContext.sendBroadcast(i);
				Log.e("offline", "send broadcast offline begin ");
			}
			this.num = MOAConnection.offline_msg_num;
			// Reposting this same instance keeps num across runs, and that is what lets it compare
			// consecutive reads.
			this.connection.handler.postDelayed(this, 5000L);
		}
	}
}
