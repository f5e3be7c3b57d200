package com.belrazo.binder.board;

/**
 * Passes the member to onMemberAdded when run, only if a listener is set.
 */
class NotifyMemberAdded implements Runnable {
    final MainThreadSessionListener owner;
    final FeedItem member;

    NotifyMemberAdded(MainThreadSessionListener owner, FeedItem member) { this.owner = owner; this.member = member; }
    @Override public void run() { if(owner.listener != null) owner.listener.onMemberAdded(member); }
};
