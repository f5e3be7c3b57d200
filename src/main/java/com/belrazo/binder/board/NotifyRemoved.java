package com.belrazo.binder.board;

/**
 * Passes the data to onRemovedObject when run, if a listener is set.
 */
class NotifyRemoved implements Runnable {
    final MainThreadSessionListener owner;
    final Object data;

    NotifyRemoved(MainThreadSessionListener owner, Object data) { this.owner = owner; this.data = data; }
    @Override public void run() { if(owner.listener != null) owner.listener.onRemovedObject(data); }
};
