/*
 * Holds a board item taken from UiListenerForwarder.archiveBinder, and replays it as archiveBinder
 * on the forwarder's delegate when run.
 */
package com.belrazo.binder.board;

class DeletedTask implements Runnable {

	final UiListenerForwarder owner;
	final BoardItem item;

	DeletedTask(UiListenerForwarder ownerInstance, BoardItem value) {
		owner = ownerInstance;
		item = value;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.archiveBinder(item);
	}
}
