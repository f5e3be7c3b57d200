package com.belrazo.binder.board;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.RefreshMessage;

/**
 * Posted on MeetListViewModel's handler after a meet is scheduled. It publishes a RefreshMessage
 * of type 7 that carries no meet.
 */
class MeetListRefreshNotifier implements Runnable {

	final MeetListViewModel owner;

	MeetListRefreshNotifier(MeetListViewModel owner) {
		this.owner = owner;
	}

	public void run() {
		RefreshMessage msg = new RefreshMessage(7);
		SharedInstances.getSharedInstance().post(msg);
	}
}
