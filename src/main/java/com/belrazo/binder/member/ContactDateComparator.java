/*
 * Orders BoardItems newest first for ContactListAdapter.sort(). For each item it picks a single
 * timestamp, then compares the two values through the adapter's two shared Time objects. Only when
 * the times are equal does the board title decide the order.
 */
package com.belrazo.binder.member;

import android.text.format.Time;

import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.util.BinderHelper;

import java.util.Comparator;

/**
 * Newest-first order: uses the entry updated time when positive, otherwise the board updated time; ties
 * are broken by title, ignoring case.
 */
class ContactDateComparator implements Comparator {
    /**
     * Owner of the firstTime and secondTime fields. Each comparison overwrites them rather than
     * creating new Time objects.
     */
    final ContactListAdapter adapter;

    ContactDateComparator(ContactListAdapter contactListAdapter) {
        super();
        this.adapter = contactListAdapter;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        // The raw Comparator accepts Object, so any argument that is not a BoardItem fails here
        // with a ClassCastException.
        return compareContacts((BoardItem) arg0, (BoardItem) arg1);
    }

    public int compareContacts(BoardItem item1, BoardItem item2) {
        long v1 = item1.getEntryUpdatedTime() > 0L ? item1.getEntryUpdatedTime() : item1.getBoardUpdatedTime();
        long v2 = item2.getEntryUpdatedTime() > 0L ? item2.getEntryUpdatedTime() : item2.getBoardUpdatedTime();
        this.adapter.firstTime.set(v1);
        this.adapter.secondTime.set(v2);
        // The second time is compared against the first, which reverses the order. With v1=200 and
        // v2=100 the result is negative, so item1, the newer one, sorts first.
        int result = Time.compare(this.adapter.secondTime, this.adapter.firstTime);
        if (result == 0) { // sort alphabetically
            String t1 = BinderHelper.getBoardTitle(item1);
            String t2 = BinderHelper.getBoardTitle(item2);
            // If either title is null the result stays 0, and the two items keep their relative
            // order.
            if (t1 != null && t2 != null) {
                result = t1.compareToIgnoreCase(t2);
            }
        }

        return result;
    }
}
