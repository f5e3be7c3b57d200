package com.belrazo.binder.board;

/**
 * Passes the member to onFeedRemoved when run, only if a listener is set.
 */
class NotifyMemberUpdated implements Runnable {
    final MainThreadSessionListener owner;
    final FeedItem member;

    NotifyMemberUpdated(MainThreadSessionListener owner, FeedItem member) { this.owner = owner; this.member = member; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFeedRemoved(member); }
};
