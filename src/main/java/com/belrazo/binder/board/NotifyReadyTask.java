/*
 * Holds a participant taken from StatusForwarder.addItem, and replays it as addItem on that
 * forwarder's delegate when run.
 */
package com.belrazo.binder.board;

class NotifyReadyTask implements Runnable {

	final StatusForwarder owner;
	final CallParticipant item;

	NotifyReadyTask(StatusForwarder ownerInstance, CallParticipant value) {
		owner = ownerInstance;
		item = value;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.addItem(item);
	}
}
