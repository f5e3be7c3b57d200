/*
 * Raw comparator that casts both arguments to RankedItem and defers to its compareTo.
 */
package com.belrazo.binder.board;

import java.util.Comparator;

class RankedItemComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        return compareItems((RankedItem) first, (RankedItem) second);
    }

    public int compareItems(RankedItem x, RankedItem y) {
        // A null first item always gives -1, even when the second is null too.
        if (x == null) {
            return -1;
        } else {
            return x.compareTo(y);
        }
    }

}
