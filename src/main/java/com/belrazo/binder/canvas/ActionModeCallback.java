/*
 * Bridges the contextual action bar to AnnotationView: it builds Edit and Delete entries from the
 * view's menuItems and routes a tapped entry back to handleMenuItem. Any dismissal that was not
 * caused by a tap is treated as Done.
 */
package com.belrazo.binder.canvas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.belrazo.binder.R;
import com.belrazo.binder.annotation.AnnotationMenu.MenuItem2;

class ActionModeCallback implements ActionMode.Callback {
    final AnnotationView owner;

    ActionModeCallback(AnnotationView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        owner.actionMode = mode;
        for (MenuItem2 item : owner.menuItems) {
            if (item == MenuItem2.MenuItemEdit) {
                menu.add(0, item.getValue(), 0, R.string.Edit);
            } else if (item == MenuItem2.MenuItemDelete) {
                menu.add(0, item.getValue(), 0, R.string.Delete);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The item id added in onCreateActionMode is used as an index into values(), so it must
        // equal the constant's ordinal.
        MenuItem2 menuItem = MenuItem2.values()[item.getItemId()];
        owner.handleMenuItem(menuItem);
        // Tagging the mode tells onDestroyActionMode that the close was deliberate, so Done is not
        // applied on top of the chosen action.
        mode.setTag(true);
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        owner.actionMode = null;

        if (mode.getTag() == null) {
            owner.handleMenuItem(MenuItem2.MenuItemDone);
        }
    }
}
