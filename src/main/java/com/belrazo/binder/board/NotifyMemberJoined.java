package com.belrazo.binder.board;

/**
 * Passes the member to onFeedUpdated when run, only if a listener is set.
 */
class NotifyMemberJoined implements Runnable {
    final MainThreadSessionListener owner;
    final FeedItem member;

    NotifyMemberJoined(MainThreadSessionListener owner, FeedItem member) { this.owner = owner; this.member = member; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFeedUpdated(member); }
};
