/*
 * Holds a contact item taken from UiListenerForwarder.deletePage, and replays it as deletePage on
 * the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class NotifyRetriedTask implements Runnable {

	final UiListenerForwarder owner;
	final ContactItem item;

	NotifyRetriedTask(UiListenerForwarder ownerInstance, ContactItem profile) {
		owner = ownerInstance;
		item = profile;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.deletePage(item);
	}
}
