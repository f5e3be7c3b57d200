/*
 * Receives friends from FriendDataTask for SelectFriendsShareActivity. It hides the progress text,
 * removes blocked contacts and passes the rest to the activity's sections. The load state is set
 * even when the result is empty.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

class ShareFriendsLoadCallback implements FriendDataTask.DataTaskListener {

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onResult(ArrayList<Object> result) {
        activity.findViewById(R.id.progress_text).setVisibility(View.GONE);
        if (result != null && !result.isEmpty()) {
            List<ContactsFriendsModel> newFriends = (List<ContactsFriendsModel>) result.get(0);
            // After an item at i is removed, the next item slides into i, so i is stepped back.
            // For example, blocked items at positions 0 and 1 are both removed.
            for (int i = 0; i < newFriends.size(); i++) {
                ContactsFriendsModel model = newFriends.get(i);
                if (BaseUtil.isBlocked(model.getUri())) {
                    newFriends.remove(model);
                    i--;
                }
            }
            activity.updateSections((List) newFriends);
        }
        activity.adapter.setLoadState(1, true);
    }

	ShareFriendsLoadCallback(SelectFriendsShareActivity parent) {
		activity = parent;
	}

	final SelectFriendsShareActivity activity;
}
