package com.belrazo.binder.board;

/**
 * Passes the member to onFeedLoaded when run, only if a listener is set.
 */
class NotifyMemberLeft implements Runnable {
    final MainThreadSessionListener owner;
    final FeedItem member;

    NotifyMemberLeft(MainThreadSessionListener owner, FeedItem member) { this.owner = owner; this.member = member; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFeedLoaded(member); }
};
