/*
 * Posted on MeetSearchModel's handler after a scheduled meet has been handled. It publishes a
 * RefreshMessage of type 7 with no meet attached.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.RefreshMessage;

class SearchRefreshNotifier implements Runnable {

	final MeetSearchCallback owner;

	SearchRefreshNotifier(MeetSearchCallback owner) {
		this.owner = owner;
	}

	public void run() {
		RefreshMessage msg = new RefreshMessage(7);
		SharedInstances.getSharedInstance().post(msg);
	}

}
