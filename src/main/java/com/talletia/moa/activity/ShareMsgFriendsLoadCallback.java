/*
 * Receives friends from FriendDataTask for ShareMsgActivity. It removes the current user and
 * blocked contacts, shows the rest in the contact adapter and hides the loading text. A null or
 * empty result leaves the loading text visible.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

class ShareMsgFriendsLoadCallback implements FriendDataTask.DataTaskListener {

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onResult(ArrayList<Object> result) {
        if (result != null && !result.isEmpty()) {
            List<ContactsFriendsModel> newFriends = (List<ContactsFriendsModel>) result.get(0);
            String selfId = UserInfo.getInstance().getUserId();
            // Removals are collected here and applied after the loop, because removing inside a
            // for-each loop would throw ConcurrentModificationException.
            List<ContactsFriendsModel> toRemove = new ArrayList<ContactsFriendsModel>();
            for (ContactsFriendsModel model : newFriends) {
                // Null entries are skipped by this check and stay in the list.
                if (model == null) {
                    continue;
                }
                // The current user is matched by getId, while blocking is checked by URI.
                if (selfId.equals(model.getId())) {
                    toRemove.add(model);
                } else if (BaseUtil.isBlocked(model.getUri())) {
                    toRemove.add(model);
                }
            }
            newFriends.removeAll(toRemove);
            activity.contactAdapter.setData(newFriends);
            activity.findViewById(R.id.tv_loading).setVisibility(View.GONE);
        }
    }

    ShareMsgFriendsLoadCallback(ShareMsgActivity parent) {
        activity = parent;
    }

    final ShareMsgActivity activity;
}
