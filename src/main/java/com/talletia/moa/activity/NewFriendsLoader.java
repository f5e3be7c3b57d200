/*
 * Reads the current user's new-friend invite messages from NewFriendDao in run. loadedCallback
 * stores them in the activity, gives them to the adapter and clears the new-friend state.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.dao.NewFriendDao;
import com.talletia.moa.model.UserInfo;

import java.util.List;

class NewFriendsLoader implements ResultTask {
    private final NewFriendsActivity activity;

    NewFriendsLoader(NewFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object run() {
        return NewFriendDao.getNewFriendMessages(UserInfo.getInstance().getUserId());
    }

    @Override
    public void loadedCallback(Object data) {
        // Hides the progress bar first, so it goes away even when data is null.
        activity.progressBar.setVisibility(View.GONE);
        if (data != null) {
            // Raw cast: the data must be a List.
            activity.inviteMessages = (List) data;
            activity.adapter.setMessages(activity.inviteMessages);
            activity.clearNewFriends();
        }
    }
}
