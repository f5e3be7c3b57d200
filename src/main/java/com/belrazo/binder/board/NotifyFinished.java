/*
 * Calls onStopped when run, only if the owner has a listener at that moment.
 */
package com.belrazo.binder.board;

class NotifyFinished implements Runnable {
    final MainThreadSessionListener owner;

    NotifyFinished(MainThreadSessionListener owner) { this.owner = owner; }
    @Override public void run() { if(owner.listener != null) owner.listener.onStopped(); }
};
