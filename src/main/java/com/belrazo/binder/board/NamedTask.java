/*
 * Holds the text and the callback taken from UiListenerForwarder.sendText, and replays both as
 * sendText on the forwarder's current delegate when run.
 */
package com.belrazo.binder.board;

class NamedTask implements Runnable {

	final UiListenerForwarder owner;
	final String msg;
	final BinderTypes.EmailContactStatus callback;

	NamedTask(UiListenerForwarder ownerInstance, String str,
			BinderTypes.EmailContactStatus cb) {
		owner = ownerInstance;
		msg = str;
		callback = cb;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.sendText(msg, callback);
	}
}
