package com.talletia.moa.activity;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 更新群信息的Runnable.
 */
class GroupInfoRefresher implements Runnable {

    final GroupChattingActivity activity;

    GroupInfoRefresher(GroupChattingActivity activity) {
        this.activity = activity;
    }

    /**
     * Reloads the member list and title in the background, then flushes any messages that came in
     * while older history was loading.
     */
    @Override
    public void run() {
        if (activity.destroyed) {
            return;
        }
        Collection<ContactsFriendsModel> tempMembers = new ArrayList<ContactsFriendsModel>();
        tempMembers.addAll(ChatDatabaseHelper.getInstance(activity.mContext)
                .getGroupMembers(activity.groupJid));
        if (!activity.destroyed) {
            // 更新群标题
            final GroupBean groupInfo = activity.dbHelper
                    .getGroup(activity.groupJid);
            final int count = tempMembers == null ? 0 : tempMembers.size();
            activity.runOnUiThread(new GroupInfoTitleUpdater(this, count,
                    groupInfo));
            // When refreshes are waiting, refreshRunning is cleared before the messages are loaded
            // again so the refresh is not blocked. It is cleared again afterwards so it always ends
            // up false.
            if (activity.pendingRefreshes > 0) {
                activity.refreshRunning = false;
                activity.pendingRefreshes = 0;
                activity.loadMessages(true);
            }
            activity.refreshRunning = false;
        }
    }
}
