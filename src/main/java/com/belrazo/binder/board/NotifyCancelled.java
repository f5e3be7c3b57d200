package com.belrazo.binder.board;

/**
 * Passes the data to onCancelledObject when run, if a listener is set.
 */
class NotifyCancelled implements Runnable {
    final MainThreadSessionListener owner;
    final Object data;

    NotifyCancelled(MainThreadSessionListener owner, Object data) { this.owner = owner; this.data = data; }
    @Override public void run() { if(owner.listener != null) owner.listener.onCancelledObject(data); }
};
