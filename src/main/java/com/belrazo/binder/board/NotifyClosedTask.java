/*
 * Holds a participant taken from StatusForwarder.removeItem, and replays it as removeItem on that
 * forwarder's delegate when run.
 */
package com.belrazo.binder.board;

class NotifyClosedTask implements Runnable {

	final StatusForwarder owner;
	final CallParticipant item;

	NotifyClosedTask(StatusForwarder ownerInstance, CallParticipant value) {
		owner = ownerInstance;
		item = value;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.removeItem(item);
	}
}
