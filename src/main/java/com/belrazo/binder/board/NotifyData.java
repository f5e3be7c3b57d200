/*
 * Passes the data object to onCancelled when run, only if the owner's listener is non-null at that
 * moment.
 */
package com.belrazo.binder.board;

class NotifyData implements Runnable {
    final MainThreadSessionListener owner;
    final Object data;

    NotifyData(MainThreadSessionListener owner, Object data) { this.owner = owner; this.data = data; }
    @Override public void run() { if(owner.listener != null) owner.listener.onCancelled(data); }
};
