/*
 * Runnable that asks the MOAConnection singleton to delete the contact with the stored jid,
 * passing false as the second argument.
 */
package com.talletia.moa.activity;

import com.talletia.moa.service.MOAConnection;

class DeleteContactTask implements Runnable {
	final FriendsActivity activity;
	final String jid;

	DeleteContactTask(FriendsActivity activity, String jid) {
		this.activity = activity;
		this.jid = jid;
	}

	@Override
	public void run() {
		MOAConnection.getInstance().deleteContact(jid, false);
	}
}
