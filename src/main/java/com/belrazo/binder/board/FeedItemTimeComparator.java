/*
 * Orders feed items by ascending timestamp; equal timestamps compare as 0.
 */
package com.belrazo.binder.board;

import java.util.Comparator;

/**
 * Compares feed items by timestamp.
 */
class FeedItemTimeComparator implements Comparator {

    final BoardCache board;

    FeedItemTimeComparator(BoardCache board) {
        this.board = board;
    }

    @Override
    public int compare(Object p1, Object p2) {
        return compareFeedItems((FeedItem) p1, (FeedItem) p2);
    }

    public int compareFeedItems(FeedItem p1, FeedItem p2) {
        // Compares with < and > instead of subtracting, so far-apart long timestamps cannot
        // overflow an int result.
        return p1.getTimestamp() > p2.getTimestamp() ? 1 : p1.getTimestamp() < p2.getTimestamp() ? -1 : 0;
    }

}
