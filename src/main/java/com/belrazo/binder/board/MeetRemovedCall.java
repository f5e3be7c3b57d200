/*
 * Runnable that holds a BoardItem and, when run, passes it to onMeetRemoved on the dispatcher's
 * listener, read at that moment; a null listener means no call.
 */
package com.belrazo.binder.board;

class MeetRemovedCall implements Runnable {
    final ListenerDispatcher dispatcher;
    final BoardItem boardItem;

    MeetRemovedCall(ListenerDispatcher dispatcher, BoardItem boardItem) {
        this.dispatcher = dispatcher;
        this.boardItem = boardItem;
    }

    @Override
    public void run() {
        if (dispatcher.listener != null) {
            dispatcher.listener.onMeetRemoved(boardItem);
        }
    }
}
