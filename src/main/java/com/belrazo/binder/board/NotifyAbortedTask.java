/*
 * Holds a contact item taken from UiListenerForwarder.archivePage, and replays it as archivePage
 * on the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class NotifyAbortedTask implements Runnable {

	final UiListenerForwarder owner;
	final ContactItem item;

	NotifyAbortedTask(UiListenerForwarder ownerInstance, ContactItem profile) {
		owner = ownerInstance;
		item = profile;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.archivePage(item);
	}
}
