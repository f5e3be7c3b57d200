/*
 * Background thread that appends recent call-log entries to the meeting adapter's full list, then
 * posts message 0 so RefreshHandler shows them.
 */
package com.talletia.moa.adapter;

import com.talletia.moa.util.CallLogContactQuery;

class CallLogLoader extends Thread {

	final MeetContactAdapter adapter;

	CallLogLoader(MeetContactAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.allContacts.addAll(CallLogContactQuery.getRecentCalls(adapter.context));
		adapter.handler.sendEmptyMessage(0);
	}
}
