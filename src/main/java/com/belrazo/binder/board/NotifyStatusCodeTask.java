/*
 * Holds the error code and message taken from StatusForwarder.notifyError, and replays them as
 * notifyError on that forwarder's current delegate.
 */
package com.belrazo.binder.board;

class NotifyStatusCodeTask implements Runnable {

	final StatusForwarder owner;
	final int code;
	final String value;

	NotifyStatusCodeTask(StatusForwarder ownerInstance, int argCode, String argValue) {
		owner = ownerInstance;
		code = argCode;
		value = argValue;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.notifyError(code, value);
	}
}
