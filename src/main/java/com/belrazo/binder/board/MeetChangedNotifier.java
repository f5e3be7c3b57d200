/*
 * Posted on MeetListViewModel's handler. It builds a RefreshMessage of type 1 that carries the
 * meet and posts it through the shared instance from SharedInstances.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.RefreshMessage;

class MeetChangedNotifier implements Runnable {

	final MeetListViewModel owner;
	final BoardItem meet;

	MeetChangedNotifier(MeetListViewModel owner, BoardItem meet) {
		this.owner = owner;
		this.meet = meet;
	}

	public void run() {
		RefreshMessage msg = new RefreshMessage(1);
		msg.setMeet(meet);
		SharedInstances.getSharedInstance().post(msg);
	}

}
