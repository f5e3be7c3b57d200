/*
 * Orders feed items by ascending timestamp and breaks ties by sub count, but only when both counts
 * are positive.
 */
package com.belrazo.binder.board;

import java.util.Comparator;

/**
 * Compares feed items by timestamp, then by sub count when both are positive.
 */
class FeedItemOrderComparator implements Comparator {

    final BoardCache board;

    FeedItemOrderComparator(BoardCache board) {
        this.board = board;
    }

    @Override
    public int compare(Object p1, Object p2) {
        return compareFeedItems((FeedItem) p1, (FeedItem) p2);
    }

    public int compareFeedItems(FeedItem left, FeedItem right) {
        int result = 1;

        // Equal timestamps with sub counts 3 and 5 give -1; 5 and 3 keep the initial 1; 0 and 5
        // give 0.
        if (left.getTimestamp() <= right.getTimestamp()) {
            if (left.getTimestamp() < right.getTimestamp()) {
                result = -1;
            } else if (left.getSubCount() <= 0L || right.getSubCount() <= 0L || left.getSubCount() <= right.getSubCount()) {
                result = left.getSubCount() > 0L && right.getSubCount() > 0L && left.getSubCount() < right.getSubCount() ? -1 : 0;
            }
        }
        return result;

    }
}
