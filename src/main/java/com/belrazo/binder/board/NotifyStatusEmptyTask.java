/*
 * Replays a start event, which has no arguments, on StatusForwarder's delegate when run.
 */
package com.belrazo.binder.board;

class NotifyStatusEmptyTask implements Runnable {

	final StatusForwarder owner;

	NotifyStatusEmptyTask(StatusForwarder ownerInstance) {
		owner = ownerInstance;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.start();
	}
}
