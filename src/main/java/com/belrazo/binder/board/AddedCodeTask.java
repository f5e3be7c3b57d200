/*
 * Holds a group code and value taken from UiListenerForwarder.joinGroup, and replays them as
 * joinGroup on the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class AddedCodeTask implements Runnable {

	final UiListenerForwarder owner;
	final int code;
	final String value;

	AddedCodeTask(UiListenerForwarder ownerInstance, int argCode, String argValue) {
		owner = ownerInstance;
		code = argCode;
		value = argValue;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.joinGroup(code, value);
	}
}
