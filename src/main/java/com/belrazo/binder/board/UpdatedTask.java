/*
 * Holds a board item taken from UiListenerForwarder.deleteBinder, and replays it as deleteBinder
 * on the forwarder's delegate.
 */
package com.belrazo.binder.board;

class UpdatedTask implements Runnable {

	final UiListenerForwarder owner;
	final BoardItem item;

	UpdatedTask(UiListenerForwarder ownerInstance, BoardItem value) {
		owner = ownerInstance;
		item = value;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.deleteBinder(item);
	}
}
