/*
 * Drives the chat list from message codes. 0 redraws the adapter. 1 binds the loaded messages,
 * hides the loading view, installs the pull-to-refresh listener and sends 2. 2 scrolls to the last
 * row. 256 clears the list and starts loading again.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ChatRefreshHandler extends Handler {
    /**
     * Package-visible so that RefreshListener2 can call loadMoreMessages on the activity.
     */
    final PUserChatingActivity activity;

    ChatRefreshHandler(PUserChatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.chatAdapter.notifyDataSetChanged();
                break;
            case 1: // data loaded
                activity.chatAdapter.setData(activity.messages);
                activity.loadingView.setVisibility(View.GONE);
                activity.msgListView
                        .setonRefreshListener(new RefreshListener2(this));
                // Queues the scroll behind the current message, so it runs after setData and the
                // view change above.
                this.sendEmptyMessage(2);
                break;
            case 256: // refresh data from beginning
                System.out.println("xxxx HANDLER_REFRESH");
                activity.chatAdapter.clearMessages();
                activity.startMessageLoading();
                break;
            case 2:
                // Selecting index getCount moves the list to its end.
                activity.msgListView.setSelection(activity.chatAdapter.getCount());
                break;
        }
    }
}
