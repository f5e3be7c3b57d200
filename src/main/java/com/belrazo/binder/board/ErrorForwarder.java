/*
 * Holds a failed request's code and message until its Runnable runs, then calls onRequestFailed on
 * the dispatcher's listener if one is still set.
 */
package com.belrazo.binder.board;

class ErrorForwarder implements Runnable {

	final ListenerDispatcher owner;

	final int errCode;
	final String errMsg;

	ErrorForwarder(ListenerDispatcher owner, int code, String message) {
		this.owner = owner;
		this.errCode = code;
		this.errMsg = message;
	}

	public void run() {
		if (owner.listener != null) {
			owner.listener.onRequestFailed(errCode, errMsg);

		}
	}

}
