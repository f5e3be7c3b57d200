package com.belrazo.binder.conversation;

import android.view.View;

/**
 * A {@link View.OnClickListener} implementation to handle the click event of the popup button.
 *
 */
class PopupMenuClickListener implements View.OnClickListener {
    final ChatFragment fragment;

    PopupMenuClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The clicked view anchors the popup menu.
        this.fragment.showChatPopupMenu(view);
    }
}
