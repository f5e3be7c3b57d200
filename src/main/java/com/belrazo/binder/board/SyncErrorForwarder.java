/*
 * Holds a sync failure's code and message until its Runnable runs, then calls onSyncFailed on the
 * dispatcher's listener if one is set.
 */
package com.belrazo.binder.board;

class SyncErrorForwarder implements Runnable {

	final ListenerDispatcher owner;

	final int errCode;
	final String errMsg;

	SyncErrorForwarder(ListenerDispatcher owner, int code, String message) {
		this.owner = owner;
		this.errCode = code;
		this.errMsg = message;
	}

	public void run() {
		if (owner.listener != null) {
			owner.listener.onSyncFailed(errCode, errMsg);

		}
	}

}
