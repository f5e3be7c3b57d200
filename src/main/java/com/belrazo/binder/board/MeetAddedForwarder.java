/*
 * Carries a meet until its Runnable runs, then calls onMeetAdded on the dispatcher's current
 * listener if one is set.
 */
package com.belrazo.binder.board;

class MeetAddedForwarder implements Runnable {

	final ListenerDispatcher owner;
	final BoardItem meet;

	MeetAddedForwarder(ListenerDispatcher owner, BoardItem meet) {
		this.owner = owner;
		this.meet = meet;
	}

	public void run() {
		if (owner.listener != null) {
			owner.listener.onMeetAdded(meet);
		}
	}

}
