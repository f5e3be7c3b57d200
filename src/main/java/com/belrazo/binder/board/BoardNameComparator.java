package com.belrazo.binder.board;

import java.util.Comparator;

/**
 * Orders boards by name, ignoring case; boards without a name go last.
 */
class BoardNameComparator implements Comparator<BoardItem> {
    @Override
    public int compare(BoardItem b1, BoardItem b2) {
        return compareNames(b1.getName(), b2.getName());
    }

    static int compareNames(String n1, String n2) {
        if (n1 == null || n2 == null) {
            return n1 == n2 ? 0 : (n1 == null ? 1 : -1);
        }
        return n1.compareToIgnoreCase(n2);
    }
}
