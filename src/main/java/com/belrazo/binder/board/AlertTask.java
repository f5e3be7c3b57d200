/*
 * Holds a group code and value taken from UiListenerForwarder.deleteGroup, and replays them as
 * deleteGroup on the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class AlertTask implements Runnable {

	final UiListenerForwarder owner;
	final int code;
	final String value;

	AlertTask(UiListenerForwarder ownerInstance, int argCode, String argValue) {
		owner = ownerInstance;
		code = argCode;
		value = argValue;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.deleteGroup(code, value);
	}
}
