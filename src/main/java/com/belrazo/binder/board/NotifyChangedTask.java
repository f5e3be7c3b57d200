/*
 * Holds a contact item taken from UiListenerForwarder.removePage, and replays it as removePage on
 * the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class NotifyChangedTask implements Runnable {

	final UiListenerForwarder owner;
	final ContactItem item;

	NotifyChangedTask(UiListenerForwarder ownerInstance, ContactItem profile) {
		owner = ownerInstance;
		item = profile;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.removePage(item);
	}
}
