/*
 * Replays an open event, which has no arguments, on UiListenerForwarder's delegate when run.
 */
package com.belrazo.binder.board;

class NotifyEmptyTask implements Runnable {

	final UiListenerForwarder owner;

	NotifyEmptyTask(UiListenerForwarder ownerInstance) {
		owner = ownerInstance;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.open();
	}
}
