/*
 * Passes the feed item and the from and to bounds, unchecked, to onFeedRange when run, only if the
 * owner's listener is set then.
 */
package com.belrazo.binder.board;

class NotifyMemberRange implements Runnable {
    final MainThreadSessionListener owner;
    final FeedItem member;
    final long from;
    final long to;

    NotifyMemberRange(MainThreadSessionListener owner, FeedItem member, long from, long to) { this.owner = owner; this.member = member; this.from = from; this.to = to; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFeedRange(member, from, to); }
};
