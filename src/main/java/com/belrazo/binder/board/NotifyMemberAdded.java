package com.belrazo.binder.board;

/**
 * Passes the member to onFeedAdded when run, only if a listener is set.
 */
class NotifyMemberAdded implements Runnable {
    final MainThreadSessionListener owner;
    final FeedItem member;

    NotifyMemberAdded(MainThreadSessionListener owner, FeedItem member) { this.owner = owner; this.member = member; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFeedAdded(member); }
};
