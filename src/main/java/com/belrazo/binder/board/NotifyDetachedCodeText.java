package com.belrazo.binder.board;

/**
 * Passes a code and text to onFatal when run; with no listener set, the call is skipped.
 */
class NotifyDetachedCodeText implements Runnable {
    final MainThreadSessionListener owner;
    final int code;
    final String text;

    NotifyDetachedCodeText(MainThreadSessionListener owner, int code, String text) { this.owner = owner; this.code = code; this.text = text; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFatal(code, text); }
};
