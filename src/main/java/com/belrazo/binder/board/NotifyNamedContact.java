package com.belrazo.binder.board;

/**
 * Passes both strings and the contact resource to onResourceStarted when run, only if a listener is
 * set.
 */
class NotifyNamedContact implements Runnable {
    final MainThreadSessionListener owner;
    final String first;
    final String second;
    final BoardResource contact;

    NotifyNamedContact(MainThreadSessionListener owner, String first, String second, BoardResource contact) { this.owner = owner; this.first = first; this.second = second; this.contact = contact; }
    @Override public void run() { if(owner.listener != null) owner.listener.onResourceStarted(first, second, contact); }
};
