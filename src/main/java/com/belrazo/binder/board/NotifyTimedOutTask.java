/*
 * Holds a board item taken from UiListenerForwarder.updateBinder, and replays it as updateBinder
 * on the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class NotifyTimedOutTask implements Runnable {

	final UiListenerForwarder owner;
	final BoardItem error;

	NotifyTimedOutTask(UiListenerForwarder ownerInstance, BoardItem value) {
		owner = ownerInstance;
		error = value;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.updateBinder(error);
	}
}
