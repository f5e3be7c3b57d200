/*
 * Orders FeedItem objects oldest timestamp first through a raw Comparator; compare casts both
 * arguments, so anything other than a FeedItem throws ClassCastException.
 */
package com.belrazo.binder.board;

import java.util.Comparator;

class ItemComparator implements Comparator {
    final TodoManager sorter;

    ItemComparator(TodoManager sorter) {
        this.sorter = sorter;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return this.compareItems((FeedItem)obj1, (FeedItem)obj2);
    }

    public int compareItems(FeedItem item1, FeedItem item2) {
        // Timestamps 9 and 5 give 1, 5 and 9 give -1, and equal ones give 0.
        return item1.getTimestamp() > item2.getTimestamp()?1:(item1.getTimestamp() < item2.getTimestamp()?-1:0);
    }
}
