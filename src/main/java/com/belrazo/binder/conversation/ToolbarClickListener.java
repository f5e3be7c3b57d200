/*
 * Click listener that toggles the chat fragment's buttons panel on every click.
 */
package com.belrazo.binder.conversation;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {

    final ChatFragment owner;

    ToolbarClickListener(ChatFragment owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.toggleButtonsPanel();
    }
}
