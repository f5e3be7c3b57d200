package com.belrazo.binder.board;

/**
 * Passes the code, text and contact resource to onResourceFailed when run, only if a listener is set.
 */
class NotifyCodeContact implements Runnable {
    final MainThreadSessionListener owner;
    final int code;
    final String text;
    final BoardResource contact;

    NotifyCodeContact(MainThreadSessionListener owner, int code, String text, BoardResource contact) { this.owner = owner; this.code = code; this.text = text; this.contact = contact; }
    @Override public void run() { if(owner.listener != null) owner.listener.onResourceFailed(code, text, contact); }
};
