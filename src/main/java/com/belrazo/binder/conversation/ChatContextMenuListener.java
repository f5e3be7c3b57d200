/*
 * Fills a chat list item's long-press context menu according to the item's view type. The
 * fragment's own onCreateContextMenu runs first. Then the item at the pressed position is looked
 * up in the fragment's chat list view and entries are appended: fixed sets for types 1, 0 and 11,
 * and the fragment's flag-driven entries for types 8, 5 and 4. Any other type, or a null item,
 * adds nothing beyond what the fragment added.
 */
package com.belrazo.binder.conversation;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.board.BinderTypes.FeedEventType;

/**
 * A {@link View.OnCreateContextMenuListener} implementation to handle the creation of context menu.
 *
 */
class ChatContextMenuListener implements View.OnCreateContextMenuListener {
    final ChatFragment fragment;

    ChatContextMenuListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view,
                                    ContextMenu.ContextMenuInfo contextMenuInfo) {
        fragment.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // The cast assumes the menu was opened on an AdapterView row, whose menu info carries the
        // row position.
        com.belrazo.binder.chat.FeedItem item = (com.belrazo.binder.chat.FeedItem) fragment.chatListView.getItemAtPosition(
                ((AdapterView.AdapterContextMenuInfo) contextMenuInfo).position);
        if (item != null) {
            if (item.getViewType() == 1) {
                // In add(group, id, order, title) every entry for this type has item id 0, so the
                // entries differ only by order and title. Delete or Reply gets order 1 and is
                // listed second, although it is added last.
                contextMenu.add(Menu.FIRST, 0, 0, fragment.getString(R.string.Copy));
                contextMenu.add(Menu.FIRST, 0, 2, fragment.getString(R.string.Forward));
                if (BrandingConfig.getInstance().showTodo()) {
                    contextMenu.add(Menu.FIRST, 0, 3, fragment.getString(R.string.Add_a_To_Do));
                }

                if (item.isSelected()) {
                    contextMenu.add(Menu.FIRST, 0, 1, fragment.getString(R.string.Delete));
                } else {
                    contextMenu.add(Menu.FIRST, 0, 1, fragment.getString(R.string.Reply));
                }
            } else if (item.getViewType() == 0) {
                if (item.isSelected()) {
                    contextMenu.add(Menu.FIRST, 1, 0, fragment.getString(R.string.Delete));
                }
            } else if (item.getViewType() == 11) {
                if (item.getEvent().getFeedType() != FeedEventType.FEED_TODO_DELETE) {
                    contextMenu.add(Menu.FIRST, 2, 1, fragment.getString(R.string.Forward));
                    contextMenu.add(Menu.FIRST, 2, 2, fragment.getString(R.string.Delete));
                }
                contextMenu.add(Menu.FIRST, 2, 0, fragment.getString(R.string.Copy));
            } else if ((item.getViewType() == 8)
                    || (item.getViewType() == 5)
                    || (item.getViewType() == 4)) {
                int actionFlags = fragment.getFeedActionFlags(item);
                fragment.addContextMenuItems(contextMenu, actionFlags);
            }
        }
    }
}
