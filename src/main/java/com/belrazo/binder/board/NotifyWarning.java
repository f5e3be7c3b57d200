/*
 * Passes the code and text to onExpired when run; the call is skipped if the owner has no listener
 * at that time.
 */
package com.belrazo.binder.board;

class NotifyWarning implements Runnable {
    final MainThreadSessionListener owner;
    final int code;
    final String text;

    NotifyWarning(MainThreadSessionListener owner, int code, String text) { this.owner = owner; this.code = code; this.text = text; }
    @Override public void run() { if(owner.listener != null) owner.listener.onExpired(code, text); }
};
