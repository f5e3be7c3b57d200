/*
 * Builds the long-press menu for the task details list. An editable model gets one Delete item,
 * group 2 and id 0, which the fragment's onContextItemSelected handles; a read-only model gets
 * none.
 */
package com.belrazo.binder.task;

import android.view.ContextMenu;
import android.view.View;

import com.belrazo.binder.R;

class ContextMenuListener
        implements View.OnCreateContextMenuListener {
    final TaskDetailsFragment owner;

    ContextMenuListener(TaskDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo n) {
        if (owner.isModelReadOnly()) {
            return;
        }
        menu.add(2, 0, 0, R.string.Delete);
    }
}
