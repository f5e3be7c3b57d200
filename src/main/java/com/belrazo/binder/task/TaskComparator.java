/*
 * Orders tasks for TaskAdapter: completed tasks always sort after pending ones, then the adapter's
 * sortMode picks the key, with modified time (older first) as the usual tie-break.
 */
package com.belrazo.binder.task;

import android.text.format.Time;

import com.belrazo.binder.board.ResourceItem;

import java.util.Comparator;

class TaskComparator implements Comparator {
    final TaskAdapter adapter;

    TaskComparator(TaskAdapter taskAdapter) {
        this.adapter = taskAdapter;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareTasks((ResourceItem) lhs, (ResourceItem) rhs);
    }

    public int compareTasks(ResourceItem lhs, ResourceItem rhs) {
        // Completion is compared first in every mode, and TaskAdapter's header placement relies on
        // that.
        if (lhs.isCompleted() != rhs.isCompleted()) {
            return lhs.isCompleted() ? 1 : -1;
        }
        switch (this.adapter.sortMode) {
            case PRIORITY:
                // PRIORITY, like any unlisted mode, puts isFolder items first.
                if (lhs.isFolder() == rhs.isFolder()) {
                    return compareByModifiedTime(lhs, rhs);
                }
                return lhs.isFolder() ? -1 : 1;
            case DUE_DATE:
                // A getSize of zero means no due date and sorts last; other values compare as
                // times. Example: lhs 0 against rhs 5000 returns 1, so lhs goes after.
                if (lhs.getSize() == rhs.getSize()) {
                    return compareByModifiedTime(lhs, rhs);
                }
                long date1 = lhs.getSize();
                long date2 = rhs.getSize();
                if (date1 == 0) {
                    return 1;
                }
                if (date2 == 0) {
                    return -1;
                }
                this.adapter.firstTime.set(date1);
                this.adapter.secondTime.set(date2);
                return Time.compare(this.adapter.firstTime, this.adapter.secondTime);
            case ALPHABETICALLY:
                return !lhs.getName().equalsIgnoreCase(rhs.getName()) ? lhs.getName().compareToIgnoreCase(rhs.getName()) : compareByModifiedTime(lhs, rhs);
            case ASSIGNEE:
                // Assignees match by reference; a null assignee sorts last, and others compare by
                // full name, case-sensitive.
                if (lhs.getParentFolder() == rhs.getParentFolder()) {
                    return compareByModifiedTime(lhs, rhs);
                }
                if (lhs.getParentFolder() == null) {
                    return 1;
                }
                if (rhs.getParentFolder() == null) {
                    return -1;
                }
                return lhs.getParentFolder().getFullName().compareTo(rhs.getParentFolder().getFullName());
            case CUSTOMIZE:
                // The custom order is each item's index in allItems, which moveItem rewrites.
                return this.adapter.allItems.indexOf(lhs) - this.adapter.allItems.indexOf(rhs);
            default:
                if (lhs.isFolder() == rhs.isFolder()) {
                    return compareByModifiedTime(lhs, rhs);
                }
                return lhs.isFolder() ? -1 : 1;
        }
    }

    private int compareByModifiedTime(ResourceItem lhs, ResourceItem rhs) {
        // Reuses the adapter's shared Time fields, so each call overwrites their values.
        this.adapter.firstTime.set(lhs.getModifiedTime());
        this.adapter.secondTime.set(rhs.getModifiedTime());
        return Time.compare(this.adapter.firstTime, this.adapter.secondTime);
    }
}
