package com.belrazo.binder.conversation;

import android.view.View;
import android.widget.CheckBox;

/**
 * A {@link View.OnClickListener} implementation that switches the chat mode on or off following
 * the state of a check box.
 *
 */
class ChatModeClickListener implements View.OnClickListener {
    final ChatFragment fragment;
    final CheckBox checkBox;

    ChatModeClickListener(ChatFragment fragment, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        // Follows the check state that the box has at click time.
        if (this.checkBox.isChecked()) {
            this.fragment.enableChatMode();
        } else {
            this.fragment.disableChatMode();
        }
    }
}
