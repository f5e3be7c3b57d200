package com.belrazo.binder.board;

/**
 * Passes the member to onFeedChanged when run, only if a listener is set.
 */
class NotifyMemberRemoved implements Runnable {
    final MainThreadSessionListener owner;
    final FeedItem member;

    NotifyMemberRemoved(MainThreadSessionListener owner, FeedItem member) { this.owner = owner; this.member = member; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFeedChanged(member); }
};
