package com.belrazo.binder.conversation;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A {@link SwipeRefreshLayout.OnRefreshListener} implementation to refresh the list view when
 * pull-to-refresh event is triggered.
 *
 */
class ChatRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ChatFragment fragment;

    ChatRefreshListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Message 2 runs after a one-second delay and ends the refresh spinner.
        this.fragment.handler.sendEmptyMessageDelayed(2, 1000);
    }
}
