/*
 * Applies a drag-and-drop reorder in the task list, and switches the fragment into CUSTOMIZE sort
 * mode on the first manual move.
 */
package com.belrazo.binder.task;

import com.mobeta.android.dslv.DragSortListView;

class SortDropListener implements DragSortListView.DropListener {
    final TaskListFragment adapter;

    SortDropListener(TaskListFragment adapter) {
        this.adapter = adapter;
    }

    @Override
    public void drop(int from, int to) {
        if (from == to || this.adapter.adapter == null) {
            return;
        }

        // When moving down, the target is the task just after the drop slot; e.g. from 1 to 3 uses
        // the task at 4. When moving up, it is the task at the slot.
        int toPosition = to > from ? to + 1 : to;

        // Leaving another sort mode first resets the adapter items and applies the move locally.
        // It then sends the whole reordered list through addTodos instead of a single move.
        if (this.adapter.sortMode != TaskListFragment.SortMode.CUSTOMIZE) {
            this.adapter.sortMode = TaskListFragment.SortMode.CUSTOMIZE;
            this.adapter.resetAdapterItems();

            this.adapter.adapter.moveItem(from, to);
            if (this.adapter.listener != null) {
                this.adapter.listener.addTodos(this.adapter.adapter.getTasks());
            }
        } else {
            // The listener is told before moveItem so both positions still refer to the pre-move
            // order.
            if (this.adapter.listener != null) {
                this.adapter.listener.moveTodo(
                        this.adapter.adapter.getTaskAt(from), this.adapter.adapter.getTaskAt(toPosition));
            }
            this.adapter.adapter.moveItem(from, to);
        }
    }
}
