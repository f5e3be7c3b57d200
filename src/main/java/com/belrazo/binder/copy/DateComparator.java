/*
 * Orders binders newest first by their updated time; BinderListAdapter.sortByDate uses it.
 */
package com.belrazo.binder.copy;

import android.text.format.Time;

import com.belrazo.binder.board.BoardItem;

import java.util.Comparator;

class DateComparator implements Comparator {

    private final PageCopyBaseFragment.BinderListAdapter adapter;

    DateComparator(PageCopyBaseFragment.BinderListAdapter binderListAdapter) {
        this.adapter = binderListAdapter;
    }

    @Override
    public int compare(Object object, Object object2) {
        BoardItem item1 = (BoardItem) object;
        BoardItem item2 = (BoardItem) object2;
        return compareByTime(item1, item2);
    }

    public int compareByTime(BoardItem item1, BoardItem item2) {
        long ctime1 = item1.getUpdatedTime();
        long ctime2 = item2.getUpdatedTime();
        // Reuses the adapter's two Time objects instead of allocating per comparison, so two sorts
        // on one adapter must not overlap.
        adapter.leftTime.set(ctime1);
        adapter.rightTime.set(ctime2);
        // The arguments are swapped to sort in descending order. With item1 at 100 and item2 at
        // 200, compare(200, 100) is greater than zero, so item2 sorts first.
        return Time.compare(adapter.rightTime, adapter.leftTime);
    }

}
