package com.belrazo.binder.board;

/**
 * Calls onSynced when run, only if a listener is set.
 */
class NotifyRefreshed implements Runnable {
    final MainThreadSessionListener owner;

    NotifyRefreshed(MainThreadSessionListener owner) { this.owner = owner; }
    @Override public void run() { if(owner.listener != null) owner.listener.onSynced(); }
};
