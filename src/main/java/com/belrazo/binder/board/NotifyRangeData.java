/*
 * Passes from, to and the data object, unchecked, to onRangeUpdated when run, only if the owner
 * has a listener then.
 */
package com.belrazo.binder.board;

class NotifyRangeData implements Runnable {
    final MainThreadSessionListener owner;
    final long from;
    final long to;
    final Object data;

    NotifyRangeData(MainThreadSessionListener owner, long from, long to, Object data) { this.owner = owner; this.from = from; this.to = to; this.data = data; }
    @Override public void run() { if(owner.listener != null) owner.listener.onRangeUpdated(from, to, data); }
};
