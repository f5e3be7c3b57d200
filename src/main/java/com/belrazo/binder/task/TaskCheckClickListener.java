/*
 * Forwards a completion checkbox click to the adapter's TaskCheckListener with the task at the
 * checkbox's tagged index and its new checked state; a click is ignored when there is no listener
 * or the index falls outside filteredItems.
 */
package com.belrazo.binder.task;

import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.board.ResourceItem;

class TaskCheckClickListener implements View.OnClickListener {
    final TaskAdapter adapter;

    TaskCheckClickListener(TaskAdapter taskAdapter) {
        this.adapter = taskAdapter;
    }

    @Override
    public void onClick(View v) {
        CompoundButton check = (CompoundButton) v;
        boolean isChecked = check.isChecked();
        int index = ((Integer) v.getTag()).intValue();
        if (this.adapter.taskCheckListener != null && index >= 0 && index < this.adapter.filteredItems.size()) {
            this.adapter.taskCheckListener.onTaskChecked(this.adapter.filteredItems.get(index), isChecked);
        }
    }
}
