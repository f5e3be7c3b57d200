/*
 * Holds a code, a value and an extra string taken from UiListenerForwarder.joinGroupWithNote, and
 * replays them in that order as joinGroupWithNote on the current delegate.
 */
package com.belrazo.binder.board;

class NotifyCodeDetailTask implements Runnable {

	final UiListenerForwarder owner;
	final int code;
	final String value;
	final String extra;

	NotifyCodeDetailTask(UiListenerForwarder ownerInstance, int argCode, String argValue,
			String argExtra) {
		owner = ownerInstance;
		code = argCode;
		value = argValue;
		extra = argExtra;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.joinGroupWithNote(code, value, extra);
	}
}
