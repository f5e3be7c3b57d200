/*
 * Passes the code, text and feed item to onFeedFailed when run; it reads the owner's listener at
 * that moment and skips the call if none is set.
 */
package com.belrazo.binder.board;

class NotifyCodeMember implements Runnable {
    final MainThreadSessionListener owner;
    final int code;
    final String text;
    final FeedItem member;

    NotifyCodeMember(MainThreadSessionListener owner, int code, String text, FeedItem member) { this.owner = owner; this.code = code; this.text = text; this.member = member; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFeedFailed(code, text, member); }
};
