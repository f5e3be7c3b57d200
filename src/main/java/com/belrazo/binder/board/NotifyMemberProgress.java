package com.belrazo.binder.board;

/**
 * Passes the member and the ratio to onFeedProgress without checking the ratio's range, if a
 * listener is set.
 */
class NotifyMemberProgress implements Runnable {
    final MainThreadSessionListener owner;
    final FeedItem member;
    final double ratio;

    NotifyMemberProgress(MainThreadSessionListener owner, FeedItem member, double ratio) { this.owner = owner; this.member = member; this.ratio = ratio; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFeedProgress(member, ratio); }
};
