/*
 * Holds a contact item taken from UiListenerForwarder.updatePage, and replays it as updatePage on
 * the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class NotifyCompletedTask implements Runnable {

	final UiListenerForwarder owner;
	final ContactItem item;

	NotifyCompletedTask(UiListenerForwarder ownerInstance, ContactItem profile) {
		owner = ownerInstance;
		item = profile;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.updatePage(item);
	}
}
