/*
 * Holds a code, a value and an extra string taken from UiListenerForwarder.leaveGroupWithNote, and
 * replays them in that order as leaveGroupWithNote on the current delegate.
 */
package com.belrazo.binder.board;

class WarningDetailTask implements Runnable {

	final UiListenerForwarder owner;
	final int code;
	final String value;
	final String extra;

	WarningDetailTask(UiListenerForwarder ownerInstance, int argCode, String argValue,
			String argExtra) {
		owner = ownerInstance;
		code = argCode;
		value = argValue;
		extra = argExtra;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.leaveGroupWithNote(code, value, extra);
	}
}
