/*
 * Background Runnable that checks whether the current user still belongs to the open group chat
 * and then refreshes the chat title. It reads the group members from ChatDatabaseHelper. If the
 * list is non-empty and lacks the user's id, it shows a removal toast and sets removedFromGroup on
 * the activity. Otherwise it loads the group and posts a GroupTitleUpdater with the member count
 * to the UI thread.
 */
package com.talletia.moa.activity;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 检查群成员的Runnable.
 * 
 */
class MemberCheckTask implements Runnable {

    /** 当前界面 */
    final GroupChattingActivity activity;

    MemberCheckTask(GroupChattingActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs in the background. It returns early with no network, and checks destroyed between steps
     * so it does no further work for a closed screen.
     */
    @Override
    public void run() {

        // 检测网络
        if (!BaseUtil.isNetworkAvailable(activity.mContext)) {
            return;
        }

        String myId = UserInfo.getInstance().getUserId();
        if (activity.destroyed) {
            return;
        }
        Collection<ContactsFriendsModel> tempMembers = new ArrayList<ContactsFriendsModel>();
        tempMembers.addAll(ChatDatabaseHelper.getInstance(activity.mContext)
                .getGroupMembers(activity.groupJid));

        if (activity.destroyed) {
            return;
        }

        // An empty member list or an unknown user id skips the check, so the title is still
        // updated, with a count of 0 for an empty list.
        if (tempMembers != null && !tempMembers.isEmpty() && myId != null) {
            // 判断自己是否还属于群成员
            boolean isMember = false;
            // The destroyed check inside the loop lets a long list stop early once the screen
            // closes; a match breaks out first.
            for (ContactsFriendsModel member : tempMembers) {
                if (myId.equals(member.getUserId())) {
                    isMember = true;
                    break;
                }
                if (activity.destroyed) {
                    return;
                }
            }
            
            if (!isMember) {
                // 显示在群聊中移除的Toast
                activity.app
                        .showToast(R.string.toast_remove_self);
                activity.removedFromGroup = true;
                // Returning here means a removed user's title is not updated.
                return;
            }
        }
        final GroupBean group = activity.dbHelper
                .getGroup(activity.groupJid);

        // tempMembers is always the list created above, so count is simply its size.
        final int count = tempMembers == null ? 0 : tempMembers.size();

        activity.runOnUiThread(new GroupTitleUpdater(this, count, group));
    }

}
