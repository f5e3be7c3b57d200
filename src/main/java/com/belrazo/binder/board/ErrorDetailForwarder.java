/*
 * Holds a failed request's code, message and detail until the dispatcher's posted Runnable runs.
 * It then passes them to onRequestFailedWithDetail on whatever listener is set at that moment.
 */
package com.belrazo.binder.board;

class ErrorDetailForwarder implements Runnable {

	final ListenerDispatcher owner;

	final int errCode;
	final String errMsg;
	final String detail;

	ErrorDetailForwarder(ListenerDispatcher owner, int code, String errMsg, String detail) {
		this.owner = owner;
		this.errCode = code;
		this.errMsg = errMsg;
		this.detail = detail;
	}

	public void run() {
		// The listener is read when the Runnable runs, so one cleared after posting receives
		// nothing.
		if (owner.listener != null) {
			owner.listener.onRequestFailedWithDetail(errCode, errMsg, detail);

		}
	}

}
