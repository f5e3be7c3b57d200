/*
 * Holds a contact item taken from UiListenerForwarder.restorePage, and replays it as restorePage
 * on the forwarder's delegate.
 */
package com.belrazo.binder.board;

class RemovedTask implements Runnable {

	final UiListenerForwarder owner;
	final ContactItem item;

	RemovedTask(UiListenerForwarder ownerInstance, ContactItem profile) {
		owner = ownerInstance;
		item = profile;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.restorePage(item);
	}
}
