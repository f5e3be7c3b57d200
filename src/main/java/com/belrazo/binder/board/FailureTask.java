/*
 * Holds a board item and a name taken from UiListenerForwarder.addBinderWithName, and replays both
 * as addBinderWithName on the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class FailureTask implements Runnable {

	final UiListenerForwarder owner;
	final BoardItem error;
	final String value;

	FailureTask(UiListenerForwarder ownerInstance, BoardItem argError, String argValue) {
		owner = ownerInstance;
		error = argError;
		value = argValue;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.addBinderWithName(error, value);
	}
}
