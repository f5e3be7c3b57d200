/*
 * Passes the code, text and extra string to onNotice when run; it reads the owner's listener at
 * run time and skips the call if it is null.
 */
package com.belrazo.binder.board;

class NotifyCodeTextExtra implements Runnable {
    final MainThreadSessionListener owner;
    final int code;
    final String text;
    final String extra;

    NotifyCodeTextExtra(MainThreadSessionListener owner, int code, String text, String extra) { this.owner = owner; this.code = code; this.text = text; this.extra = extra; }
    @Override public void run() { if(owner.listener != null) owner.listener.onNotice(code, text, extra); }
};
