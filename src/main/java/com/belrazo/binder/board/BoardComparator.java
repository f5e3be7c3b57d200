package com.belrazo.binder.board;

import java.util.Comparator;

/**
 * Orders the boards of a category by their sort key, lowest first: a board moved to the front
 * gets a key below the current first one.
 */
class BoardComparator implements Comparator<BoardItem> {
    @Override
    public int compare(BoardItem b1, BoardItem b2) {
        return Float.compare(b1.getSortKey(), b2.getSortKey());
    }
}
