/*
 * Passes both strings in order, plus the feed item, to onFeedStarted when run; the call is skipped
 * if the owner has no listener at that time.
 */
package com.belrazo.binder.board;

class NotifyNamedMember implements Runnable {
    final MainThreadSessionListener owner;
    final String first;
    final String second;
    final FeedItem member;

    NotifyNamedMember(MainThreadSessionListener owner, String first, String second, FeedItem member) { this.owner = owner; this.first = first; this.second = second; this.member = member; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFeedStarted(first, second, member); }
};
