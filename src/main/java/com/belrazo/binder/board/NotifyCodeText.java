package com.belrazo.binder.board;

/**
 * Passes an error code and text to the listener's onWarning when run; if no listener is set, nothing
 * happens.
 */
class NotifyCodeText implements Runnable {
    final MainThreadSessionListener owner;
    final int code;
    final String text;

    NotifyCodeText(MainThreadSessionListener owner, int code, String text) { this.owner = owner; this.code = code; this.text = text; }
    @Override public void run() { if(owner.listener != null) owner.listener.onWarning(code, text); }
};
