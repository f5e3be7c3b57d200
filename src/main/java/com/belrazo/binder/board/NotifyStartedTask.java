/*
 * Holds a contact item taken from UiListenerForwarder.addPage, and replays it as addPage on the
 * forwarder's current delegate.
 */
package com.belrazo.binder.board;

class NotifyStartedTask implements Runnable {

	final UiListenerForwarder owner;
	final ContactItem item;

	NotifyStartedTask(UiListenerForwarder ownerInstance, ContactItem profile) {
		owner = ownerInstance;
		item = profile;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.addPage(item);
	}
}
