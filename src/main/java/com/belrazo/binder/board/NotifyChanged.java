package com.belrazo.binder.board;

/**
 * Passes the data to onChangedObject when run, if a listener is set.
 */
class NotifyChanged implements Runnable {
    final MainThreadSessionListener owner;
    final Object data;

    NotifyChanged(MainThreadSessionListener owner, Object data) { this.owner = owner; this.data = data; }
    @Override public void run() { if(owner.listener != null) owner.listener.onChangedObject(data); }
};
