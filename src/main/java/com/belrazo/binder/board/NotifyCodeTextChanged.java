package com.belrazo.binder.board;

/**
 * Passes the code and text to onNotified when run, only if a listener is set.
 */
class NotifyCodeTextChanged implements Runnable {
    final MainThreadSessionListener owner;
    final int code;
    final String text;

    NotifyCodeTextChanged(MainThreadSessionListener owner, int code, String text) { this.owner = owner; this.code = code; this.text = text; }
    @Override public void run() { if(owner.listener != null) owner.listener.onNotified(code, text); }
};
