/*
 * Runnable that passes a board item from a successful meet board query to the forwarder's
 * listener, if one is set when it runs.
 */
package com.belrazo.binder.board;

class MeetBoardQuerySuccessNotifier implements Runnable {
    final SessionEventForwarder owner;
    final BoardItem board;

    MeetBoardQuerySuccessNotifier(SessionEventForwarder owner, BoardItem board) {
        this.owner = owner;
        this.board = board;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onMeetBoardQuerySuccess(this.board);
        }

    }
}
