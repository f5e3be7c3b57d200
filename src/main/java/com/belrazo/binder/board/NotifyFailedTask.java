/*
 * Holds a board item taken from UiListenerForwarder.addBinder, and replays it as addBinder on the
 * forwarder's delegate when run.
 */
package com.belrazo.binder.board;

class NotifyFailedTask implements Runnable {

	final UiListenerForwarder owner;
	final BoardItem error;

	NotifyFailedTask(UiListenerForwarder ownerInstance, BoardItem value) {
		owner = ownerInstance;
		error = value;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.addBinder(error);
	}
}
