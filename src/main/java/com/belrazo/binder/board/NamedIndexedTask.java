/*
 * Holds the text, the page number and the callback taken from UiListenerForwarder.sendMessage.
 * When run, it passes all three unchanged to sendMessage on the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class NamedIndexedTask implements Runnable {

	final UiListenerForwarder owner;
	final String msg;
	final int page;
	final BinderTypes.EmailContactStatus callback;

	NamedIndexedTask(UiListenerForwarder ownerInstance, String str, int argPage,
			BinderTypes.EmailContactStatus cb) {
		owner = ownerInstance;
		msg = str;
		page = argPage;
		callback = cb;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.sendMessage(msg, page, callback);
	}
}
