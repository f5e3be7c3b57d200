/*
 * Applies the chat option picked in a popup menu. Item ids 0, 1 and 2 are stored in the fragment's
 * chatOption, push is turned off only for 1 and back on for 0 and 2, and the input hint is
 * refreshed afterwards.
 */
package com.belrazo.binder.conversation;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.belrazo.binder.board.BoardBase2;

/**
 * A {@link PopupMenu.OnMenuItemClickListener} implementation to handle the click event of popup menu.
 *
 */
class ChatOptionMenuListener implements PopupMenu.OnMenuItemClickListener {
    final ChatFragment fragment;

    ChatOptionMenuListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        BoardBase2 handler = this.fragment.modelDelegate.getBoardSession();
        switch (item.getItemId()) {
            case 0: {
                // With no board session, the push setting is skipped but chatOption still changes.
                if (handler != null) {
                    handler.setPushOff(false);
                }
                this.fragment.chatOption = 0;
                break;
            }
            case 1:
                if (handler != null) {
                    handler.setPushOff(true);
                }
                this.fragment.chatOption = 1;
                break;

            case 2: {
                if (handler != null) {
                    handler.setPushOff(false);
                }
                this.fragment.chatOption = 2;
                break;
            }
        }
        // Runs for any id, including unknown ids, which leave chatOption unchanged.
        this.fragment.updateInputHint();
        return false;
    }
}
