/*
 * Background job for setItems: it matches the adapter's items against user records, then sends
 * message 0 to the adapter's handler, which must already be set.
 */
package com.talletia.moa.adapter;

import android.os.Message;

class FriendListRefresher implements Runnable {
    final SelectFriendAdapter adapter;

    FriendListRefresher(SelectFriendAdapter selectFriendAdapter) {
        adapter = selectFriendAdapter;
    }

    @Override
    public void run() {
        adapter.matchIxinUsers(adapter.items);
        Message msg = adapter.handler.obtainMessage();
        msg.what = 0;
        msg.sendToTarget();
    }
}
