package com.belrazo.binder.board;

/**
 * Calls onBoardEnded when run, only if a listener is set.
 */
class NotifyCleared implements Runnable {
    final MainThreadSessionListener owner;

    NotifyCleared(MainThreadSessionListener owner) { this.owner = owner; }
    @Override public void run() { if(owner.listener != null) owner.listener.onBoardEnded(); }
};
