/*
 * Carries a meet until its Runnable runs, then calls onMeetUpdated on the dispatcher's current
 * listener if one is set.
 */
package com.belrazo.binder.board;

class MeetUpdatedForwarder implements Runnable {

	final ListenerDispatcher owner;
	final BoardItem meet;

	MeetUpdatedForwarder(ListenerDispatcher owner, BoardItem meet) {
		this.owner = owner;
		this.meet = meet;
	}

	public void run() {
		if (owner.listener != null) {
			owner.listener.onMeetUpdated(meet);
		}
	}

}
