/*
 * Orders page items by ascending creation time; the stored BoardCache is never read.
 */
package com.belrazo.binder.board;

import java.util.Comparator;

/**
 * Compares page items by creation time.
 */
class PageItemTimeComparator implements Comparator {

    final BoardCache board;

    PageItemTimeComparator(BoardCache board) {
        this.board = board;
    }

    @Override
    public int compare(Object p1, Object p2) {
        return compareCreatedTimes((PageItem) p1, (PageItem) p2);
    }

    public int compareCreatedTimes(PageItem p1, PageItem p2) {
        long c1 = p1.getCreatedTime();
        long c2 = p2.getCreatedTime();
        // Compares instead of subtracting the longs, so far-apart times cannot overflow an int
        // result.
        return c1 > c2 ? 1 : c1 < c2 ? -1 : 0;
    }

}
