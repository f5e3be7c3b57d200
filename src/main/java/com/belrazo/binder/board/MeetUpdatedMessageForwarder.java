/*
 * Carries a meet and a message until the Runnable runs. It then calls onMeetUpdatedWithMessage on
 * the dispatcher's listener, and does nothing if the listener has been cleared.
 */
package com.belrazo.binder.board;

class MeetUpdatedMessageForwarder implements Runnable {
    final ListenerDispatcher owner;
    final BoardItem meet;
    final String message;

    MeetUpdatedMessageForwarder(ListenerDispatcher owner, BoardItem meet, String message) {
        this.owner = owner;
        this.meet = meet;
        this.message = message;
    }

    public void run() {
        if (owner.listener != null) {
            owner.listener.onMeetUpdatedWithMessage(meet, message);
        }
    }

}
