/*
 * Forwards clicks on the attachment list's add row to the adapter's listener, and does nothing
 * while that listener is null.
 */
package com.belrazo.binder.task;

import android.view.View;

// listener for 'add' clicked
class AddClickListener implements View.OnClickListener {
    final TaskAttachmentAdapter adapter;

    AddClickListener(TaskAttachmentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.listener != null) {
            this.adapter.listener.onAddClicked(v);
        }
    }
}
