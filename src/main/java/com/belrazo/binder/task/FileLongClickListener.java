/*
 * Returning false reports long clicks on file rows as not handled, so nothing consumes them here.
 */
package com.belrazo.binder.task;

import android.view.View;

class FileLongClickListener implements View.OnLongClickListener {
    final TaskAttachmentAdapter adapter;

    FileLongClickListener(TaskAttachmentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

}
