package com.belrazo.binder.conversation;

import android.view.View;

/**
 * A {@link View.OnClickListener} implementation to handle click event of chat send button.
 *
 */
class SendClickListener implements View.OnClickListener {
    final ChatFragment fragment;

    SendClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Sends the current input.
        this.fragment.sendInput();
    }
}
