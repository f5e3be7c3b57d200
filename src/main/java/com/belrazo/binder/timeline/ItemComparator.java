/*
 * Orders board items for the timeline: first by user status, then newest first by a per-board
 * timestamp. compare casts both objects to BoardItem and hands them to compareItems. The two Time
 * objects it writes are fields of the adapter, so every comparison through one adapter reuses that
 * shared pair.
 */
package com.belrazo.binder.timeline;

import android.text.format.Time;

import com.belrazo.binder.board.BinderTypes.BoardUserStatus;
import com.belrazo.binder.board.BoardItem;

import java.util.Comparator;

class ItemComparator implements Comparator {
    final TimelineAdapter adapter;

    ItemComparator(TimelineAdapter adapter) {
        this.adapter = adapter;
    }

    public int compare(Object board1, Object board2) {
        return compareItems((BoardItem) board1, (BoardItem) board2);
    }

    public int compareItems(BoardItem board1, BoardItem board2) {
        long time1;
        long time2;
        int result;
        BoardUserStatus status1 = board1.getType();
        // A null type counts as BOARD_MEMBER, so an untyped board sorts together with member
        // boards.
        if (status1 == null) {
            status1 = BoardUserStatus.BOARD_MEMBER;
        }
        BoardUserStatus status2 = board2.getType();
        if (status2 == null) {
            status2 = BoardUserStatus.BOARD_MEMBER;
        }

        if (status1 != status2) {
            // The arguments are reversed, so the status with the higher enum ordinal sorts first.
            result = status2.compareTo(status1);
        } else {
            // Trial boards use the actual start time once started and the scheduled start time before. Other
            // boards use the entry updated time, or the board updated time when that is zero or negative.
            if (board1.isTrialBoard()) {
                if (board1.isStarted()) {
                    time1 = board1.getActualStartTime();
                } else {
                    time1 = board1.getScheduledStartTime();
                }
            } else {
                time1 = board1.getEntryUpdatedTime();
                if (time1 <= 0) {
                    time1 = board1.getBoardUpdatedTime();
                }
            }
            if (board2.isTrialBoard()) {
                if (board2.isStarted()) {
                    time2 = board2.getActualStartTime();
                } else {
                    time2 = board2.getScheduledStartTime();
                }
            } else {
                time2 = board2.getEntryUpdatedTime();
                if (time2 <= 0) {
                    time2 = board2.getBoardUpdatedTime();
                }
            }
            this.adapter.timeFirst.set(time1);
            this.adapter.timeSecond.set(time2);
            // Reversed again for newest first: with time1 100 and time2 200, compare(second,
            // first) is positive, so board1 sorts after board2.
            result = Time.compare(this.adapter.timeSecond, this.adapter.timeFirst);
        }
        return result;
    }
}
