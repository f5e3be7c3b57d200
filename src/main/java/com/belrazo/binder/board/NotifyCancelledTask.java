/*
 * Holds a board item taken from UiListenerForwarder.removeBinder, and replays it as removeBinder
 * on the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class NotifyCancelledTask implements Runnable {

	final UiListenerForwarder owner;
	final BoardItem error;

	NotifyCancelledTask(UiListenerForwarder ownerInstance, BoardItem value) {
		owner = ownerInstance;
		error = value;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.removeBinder(error);
	}
}
