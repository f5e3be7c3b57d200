/*
 * Deletes all stored invite messages for the current user and shows a success toast. It then
 * empties the activity's in-memory list and hands it back to the adapter, so the screen matches
 * the store.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.R;
import com.talletia.moa.dao.NewFriendDao;
import com.talletia.moa.model.UserInfo;

class DeleteAllFriendsClickListener implements View.OnClickListener {
    private final NewFriendsActivity activity;

    DeleteAllFriendsClickListener(NewFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NewFriendDao.deleteAllInviteMessages(UserInfo.getInstance().getUserId());
        activity.showToast(activity.getString(R.string.btn_delete_msg_success));
        // Clearing and re-setting the same list object keeps inviteMessages and the adapter in
        // step.
        activity.inviteMessages.clear();
        activity.adapter.setMessages(activity.inviteMessages);
    }
}
