/*
 * Pull-to-refresh listener installed by ChatHistoryCallback after the first history load. Each
 * refresh reaches the chat activity through that callback and asks it to load more messages.
 */
package com.talletia.moa.activity;

import com.talletia.moa.view.MyListView;

class ChatRefreshListener implements MyListView.OnRefreshListener {

    final ChatHistoryCallback parent;

    ChatRefreshListener(ChatHistoryCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onRefresh() {
        parent.activity.loadMoreMessages();
    }
}
