/*
 * Holds a group code and value taken from UiListenerForwarder.updateGroup, and replays them as
 * updateGroup on the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class InfoCodeTask implements Runnable {

	final UiListenerForwarder owner;
	final int code;
	final String value;

	InfoCodeTask(UiListenerForwarder ownerInstance, int argCode, String argValue) {
		owner = ownerInstance;
		code = argCode;
		value = argValue;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.updateGroup(code, value);
	}
}
