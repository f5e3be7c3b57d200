/*
 * Holds a stop failure's code and message until its Runnable runs, then calls onStopFailed on the
 * dispatcher's listener if one is set.
 */
package com.belrazo.binder.board;

class WarningForwarder implements Runnable {

	final ListenerDispatcher owner;
	final int errCode;
	final String errMsg;

	WarningForwarder(ListenerDispatcher owner, int code, String errMsg) {
		this.owner = owner;
		this.errCode = code;
		this.errMsg = errMsg;
	}

	public void run() {
		if (owner.listener != null) {
			owner.listener.onStopFailed(errCode, errMsg);
		}
	}

}
