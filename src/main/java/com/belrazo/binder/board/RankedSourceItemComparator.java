/*
 * Same ordering as RankedItemComparator, but casts to RankedSourceItem, so plain RankedItem
 * arguments throw ClassCastException.
 */
package com.belrazo.binder.board;

import java.util.Comparator;

class RankedSourceItemComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        return compareItems((RankedSourceItem) first, (RankedSourceItem) second);
    }

    public int compareItems(RankedSourceItem x, RankedSourceItem y) {
        // A null first argument always gives -1.
        if (x == null) {
            return -1;
        } else {
            return x.compareTo(y);
        }
    }
}
