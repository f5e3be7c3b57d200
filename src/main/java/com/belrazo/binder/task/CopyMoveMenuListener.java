/*
 * Forwards the tablet copy/move popup choice to the fragment as the item id, 0 for Copy and 1 for
 * Move, and returns false.
 */
package com.belrazo.binder.task;

import android.view.MenuItem;
import android.widget.PopupMenu;

class CopyMoveMenuListener implements PopupMenu.OnMenuItemClickListener {
    final TaskDetailsFragment owner;

    CopyMoveMenuListener(TaskDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        owner.postCopyOrMoveEvent(menuItem.getItemId());
        return false;
    }
}
