/*
 * Holds a contact item and a name taken from UiListenerForwarder.addPageWithName, and replays both
 * as addPageWithName on the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class NotifyMessageTask implements Runnable {

	final UiListenerForwarder owner;
	final ContactItem item;
	final String value;

	NotifyMessageTask(UiListenerForwarder ownerInstance, ContactItem profile, String argValue) {
		owner = ownerInstance;
		item = profile;
		value = argValue;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.addPageWithName(item, value);
	}
}
