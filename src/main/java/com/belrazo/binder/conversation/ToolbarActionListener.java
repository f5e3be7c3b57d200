package com.belrazo.binder.conversation;

import android.view.View;

class ToolbarActionListener implements View.OnClickListener {

    final ChatFragment owner;

    ToolbarActionListener(ChatFragment owner) {
        this.owner = owner;
    }

    /**
     * Click listener that makes the chat fragment update its input switcher on every click.
     */
    public void onClick(View v) {
        owner.updateInputSwitcher();
    }
}
