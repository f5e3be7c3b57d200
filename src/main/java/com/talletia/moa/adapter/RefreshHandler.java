/*
 * Handles CallLogLoader's message by replacing the meeting adapter's shown list with the full list
 * and redrawing; the message contents are ignored.
 */
package com.talletia.moa.adapter;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {

	final MeetContactAdapter adapter;

	RefreshHandler(MeetContactAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		adapter.filteredContacts.clear();
		adapter.filteredContacts.addAll(adapter.allContacts);
		adapter.notifyDataSetChanged();
	}
}
