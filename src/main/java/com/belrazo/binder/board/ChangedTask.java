/*
 * Holds a member taken from UiListenerForwarder.removeMember, and replays it as removeMember on
 * the forwarder's delegate when run.
 */
package com.belrazo.binder.board;

class ChangedTask implements Runnable {

	final UiListenerForwarder owner;
	final ResourceItem entry;

	ChangedTask(UiListenerForwarder ownerInstance, ResourceItem value) {
		owner = ownerInstance;
		entry = value;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.removeMember(entry);
	}
}
