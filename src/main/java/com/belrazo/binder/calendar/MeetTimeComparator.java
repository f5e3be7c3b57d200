package com.belrazo.binder.calendar;

import com.belrazo.binder.board.BoardItem;

import java.util.Comparator;

/**
 * Sorts meetings by start time, using getActualStartTime in place of a start time of 0.
 */
class MeetTimeComparator implements Comparator<BoardItem> {
    private final MeetListAdapter outer;

    MeetTimeComparator(MeetListAdapter outer)
    {
        this.outer=outer;
    }

    @Override
    public int compare(BoardItem lhs, BoardItem rhs) {
        return this.compareMeets(lhs, rhs);
    }

    public int compareMeets(BoardItem lhs, BoardItem rhs) {
        long leftTime = lhs.getSessionStartTime();
        if (leftTime == 0) {
        	leftTime = lhs.getActualStartTime();
        }
        long rightTime = rhs.getSessionStartTime();
        if (rightTime == 0) {
        	rightTime = rhs.getActualStartTime();
        }
        // The long values are compared directly, so large gaps keep their sign.
        return Long.compare(leftTime, rightTime);
    }
}
