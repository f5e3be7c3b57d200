/*
 * Flips whether the adapter shows completed tasks when the header is clicked and refreshes it;
 * after expanding, it scrolls to position visibleTasks.size(), the last row once the header is
 * counted.
 */
package com.belrazo.binder.task;

import android.view.View;

class TaskSectionClickListener implements View.OnClickListener {
    final TaskAdapter adapter;

    TaskSectionClickListener(TaskAdapter taskAdapter) {
        this.adapter = taskAdapter;
    }

    @Override
    public void onClick(View v) {
        this.adapter.showCompleted = !this.adapter.showCompleted;
        this.adapter.notifyDataSetChanged();
        if (this.adapter.showCompleted && this.adapter.actionCallback != null) {
            this.adapter.actionCallback.scrollToPosition(this.adapter.visibleTasks.size());
        }
    }
}
