/*
 * Receives loaded chat history from FriendDataTask and puts it into the chat activity's message
 * adapter. The updated flag separates a refresh from the first load. Only the first load scrolls
 * to the end, installs the pull-to-refresh listener and lets the activity handle its send intent.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.R;
import com.talletia.moa.task.FriendDataTask;

import java.util.ArrayList;
import java.util.List;

class ChatHistoryCallback implements FriendDataTask.DataTaskListener {

    final GroupChattingActivity activity;

    final boolean updated;

    ChatHistoryCallback(GroupChattingActivity activity, boolean updated) {
        this.activity = activity;
        this.updated = updated;
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * 取出结果中的第一项作为聊天内容列表.
     */
    @Override
    public void onResult(ArrayList<Object> result) {
        activity.findViewById(R.id.view_load).setVisibility(View.GONE);
        // A null or empty result becomes an empty list, so setData always receives a non-null
        // list.
        List messages = (result == null || result.isEmpty()) ? new ArrayList<Object>()
                : (List) result.get(0);
        activity.messageAdapter.setData(messages);

        if (!updated) {
            // Selecting position getCount() moves the list to its last row.
            activity.messageList.setSelection(activity.messageAdapter
                    .getCount());
            // 设置刷新监听
            activity.messageList
                    .setonRefreshListener(new ChatRefreshListener(this));
            activity.handleSendIntent();
        }
    }
}
