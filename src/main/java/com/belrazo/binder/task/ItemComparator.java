/*
 * Orders boards for the task list adapter. The assigned-to-me placeholder sorts ahead of every
 * board, and all other boards sort by name ignoring case, so "alpha" comes before "Beta".
 */
package com.belrazo.binder.task;

import com.belrazo.binder.board.BoardItem;

import java.util.Comparator;

class ItemComparator implements Comparator
{
    final TaskListAdapter adapter;

    ItemComparator(TaskListAdapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * The raw Comparator casts both arguments, so only BoardItem instances may be sorted with it.
     */
    public int compare(Object obj1, Object obj2)
    {
        return compareItems((BoardItem) obj1, (BoardItem) obj2);
    }

    public int compareItems(BoardItem item1, BoardItem item2)
    {
        if (item1 == TaskListAdapter.ASSIGNED_TO_ME)
        {
            return -1;
        }
        else if (item2 == TaskListAdapter.ASSIGNED_TO_ME)
        {
            return 1;
        }

        String name1 = item1.getName();
        String name2 = item2.getName();
        
        return name1.compareToIgnoreCase(name2);
    }
}
