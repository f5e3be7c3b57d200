/*
 * Replays a close event, which has no arguments, on UiListenerForwarder's delegate when run.
 */
package com.belrazo.binder.board;

class NotifyIdleTask implements Runnable {

	final UiListenerForwarder owner;

	NotifyIdleTask(UiListenerForwarder ownerInstance) {
		owner = ownerInstance;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.close();
	}
}
