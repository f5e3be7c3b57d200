/*
 * Jumps the chat list to its last row, skipping the jump when the fragment is detached or its list
 * view or adapter is still null.
 */
package com.belrazo.binder.conversation;

/**
 * Scrolls the chat list view to its last item.
 *
 */
class ScrollToBottomTask implements Runnable {
    final ChatFragment fragment;

    ScrollToBottomTask(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!this.fragment.isDetached() && this.fragment.chatListView != null && this.fragment.chatAdapter != null) {
            this.fragment.chatListView.setSelection(this.fragment.chatAdapter.getCount() - 1);
        }
    }
}
