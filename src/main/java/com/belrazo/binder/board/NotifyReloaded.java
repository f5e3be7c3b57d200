package com.belrazo.binder.board;

/**
 * Calls onMembersReady when run, only if a listener is set.
 */
class NotifyReloaded implements Runnable {
    final MainThreadSessionListener owner;

    NotifyReloaded(MainThreadSessionListener owner) { this.owner = owner; }
    @Override public void run() { if(owner.listener != null) owner.listener.onMembersReady(); }
};
