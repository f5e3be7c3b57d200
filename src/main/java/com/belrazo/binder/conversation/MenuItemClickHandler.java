/*
 * Forwards each popup-menu item click to the parent fragment by the item's id.
 */
package com.belrazo.binder.conversation;

import android.view.MenuItem;
import android.widget.PopupMenu;

class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener {

    // a parent fragment:
    final BinderConversationFragment fragment;

    MenuItemClickHandler(BinderConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        fragment.onMoreMenuItemSelected(item.getItemId());
        // Returning false tells PopupMenu the click was not consumed.
        return false;
    }

}
