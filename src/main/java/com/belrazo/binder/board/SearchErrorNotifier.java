/*
 * Posted on MeetSearchModel's handler after scheduling fails and the search state has been reset.
 * It publishes a RefreshMessage of type 8 with the error code and message.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.RefreshMessage;

class SearchErrorNotifier implements Runnable {

	final MeetSearchCallback owner;
	final int errorCode;
	final String errorMessage;

	SearchErrorNotifier(MeetSearchCallback owner, int code, String errMsg) {
		this.owner = owner;
		this.errorCode = code;
		this.errorMessage = errMsg;
	}

	public void run() {
		final RefreshMessage msg = new RefreshMessage(8);
		msg.setErrorCode(errorCode);
		msg.setErrorMessage(errorMessage);
		SharedInstances.getSharedInstance().post(msg);
	}

}
