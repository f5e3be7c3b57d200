/*
 * Holds a member taken from UiListenerForwarder.addMember, and replays it as addMember on the
 * forwarder's delegate when run.
 */
package com.belrazo.binder.board;

class AddedTask implements Runnable {

	final UiListenerForwarder owner;
	final ResourceItem entry;

	AddedTask(UiListenerForwarder ownerInstance, ResourceItem value) {
		owner = ownerInstance;
		entry = value;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.addMember(entry);
	}
}
