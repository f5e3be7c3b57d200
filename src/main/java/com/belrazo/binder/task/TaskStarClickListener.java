/*
 * Forwards a star checkbox click to the adapter's TaskSortListener with the task at the checkbox's
 * tagged index and the new starred state; the click is dropped when there is no listener or the
 * index falls outside filteredItems.
 */
package com.belrazo.binder.task;

import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.board.ResourceItem;

class TaskStarClickListener implements View.OnClickListener {
    final TaskAdapter adapter;

    TaskStarClickListener(TaskAdapter taskAdapter) {
        this.adapter = taskAdapter;
    }

    @Override
    public void onClick(View v) {
        CompoundButton check = (CompoundButton) v;
        boolean isStar = check.isChecked();
        int index = ((Integer) v.getTag()).intValue();
        if (this.adapter.taskSortListener != null && index >= 0 && index < this.adapter.filteredItems.size()) {
            this.adapter.taskSortListener.onTaskStarred(this.adapter.filteredItems.get(index), isStar);
        }
    }
}
