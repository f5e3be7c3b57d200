/*
 * Runnable that holds a BoardItem and, when run, passes it to onMeetSynced on the dispatcher's
 * listener, read at that moment; a null listener means no call.
 */
package com.belrazo.binder.board;

class MeetSyncedCall implements Runnable {
    final ListenerDispatcher dispatcher;
    final BoardItem boardItem;

    MeetSyncedCall(ListenerDispatcher dispatcher, BoardItem boardItem) {
        this.dispatcher = dispatcher;
        this.boardItem = boardItem;
    }

    @Override
    public void run() {
        if (dispatcher.listener != null) {
            dispatcher.listener.onMeetSynced(boardItem);
        }
    }
}
