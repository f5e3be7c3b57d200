package com.belrazo.binder.board;

/**
 * Passes the code, text and member to onFeedStoppedWithCode when run, only if a listener is set.
 */
class NotifyCodeMemberChanged implements Runnable {
    final MainThreadSessionListener owner;
    final int code;
    final String text;
    final FeedItem member;

    NotifyCodeMemberChanged(MainThreadSessionListener owner, int code, String text, FeedItem member) { this.owner = owner; this.code = code; this.text = text; this.member = member; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFeedStoppedWithCode(code, text, member); }
};
