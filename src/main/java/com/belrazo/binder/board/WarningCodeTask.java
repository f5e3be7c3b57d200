/*
 * Holds a group code and value taken from UiListenerForwarder.leaveGroup, and replays them as
 * leaveGroup on the forwarder's current delegate when run.
 */
package com.belrazo.binder.board;

class WarningCodeTask implements Runnable {

	final UiListenerForwarder owner;
	final int code;
	final String value;

	WarningCodeTask(UiListenerForwarder ownerInstance, int argCode, String argValue) {
		owner = ownerInstance;
		code = argCode;
		value = argValue;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.leaveGroup(code, value);
	}
}
