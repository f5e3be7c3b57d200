package com.belrazo.binder.board;

/**
 * Calls onAborted when run, only if a listener is set.
 */
class NotifyStopped implements Runnable {
    final MainThreadSessionListener owner;

    NotifyStopped(MainThreadSessionListener owner) { this.owner = owner; }
    @Override public void run() { if(owner.listener != null) owner.listener.onAborted(); }
};
