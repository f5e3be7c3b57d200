/*
 * Passes the code and text to onRefused when run; if the owner has no listener at that time,
 * nothing happens.
 */
package com.belrazo.binder.board;

class NotifyErrorCodeText implements Runnable {
    final MainThreadSessionListener owner;
    final int code;
    final String text;

    NotifyErrorCodeText(MainThreadSessionListener owner, int code, String text) { this.owner = owner; this.code = code; this.text = text; }
    @Override public void run() { if(owner.listener != null) owner.listener.onRefused(code, text); }
};
