/*
 * Turns a pull-to-refresh on the chat list into a loadMoreMessages call, reaching the activity
 * through ChatRefreshHandler, which installs this listener when messages load.
 */
package com.talletia.moa.activity;

import com.talletia.moa.view.MyListView;

class RefreshListener2 implements MyListView.OnRefreshListener {
    private final ChatRefreshHandler handler;

    RefreshListener2(ChatRefreshHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onRefresh() {
        handler.activity.loadMoreMessages();
    }
}
