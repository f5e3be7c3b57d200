package com.belrazo.binder.board;

/**
 * Passes the board profile to onMemberLeft when run, only if a listener is set.
 */
class NotifyBoardRemoved implements Runnable {
    final MainThreadSessionListener owner;
    final BoardUserProfile board;

    NotifyBoardRemoved(MainThreadSessionListener owner, BoardUserProfile board) { this.owner = owner; this.board = board; }
    @Override public void run() { if(owner.listener != null) owner.listener.onMemberLeft(board); }
};
