/*
 * Posted on MeetListViewModel's handler. It builds a RefreshMessage of type 0 that carries the
 * meet and posts it through the shared instance from SharedInstances.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.RefreshMessage;

class MeetAddedNotifier implements Runnable {

	final MeetListViewModel owner;
	final BoardItem meet;

	MeetAddedNotifier(MeetListViewModel owner, BoardItem meet) {
		this.owner = owner;
		this.meet = meet;
	}

	public void run() {
		RefreshMessage msg = new RefreshMessage(0);
		msg.setMeet(meet);
		SharedInstances.getSharedInstance().post(msg);
	}

}
