/*
 * Passes the captured boolean to onFlagChanged when run, only if a listener is set on the owner at
 * that time.
 */
package com.belrazo.binder.board;

class NotifyFlagChanged implements Runnable {
    final MainThreadSessionListener owner;
    final boolean flag;

    NotifyFlagChanged(MainThreadSessionListener owner, boolean flag) { this.owner = owner; this.flag = flag; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFlagChanged(flag); }
};
