/*
 * Receives the friend list that FriendDataTask loads for SelectFriendsChatActivity. It hides the
 * progress text, removes blocked contacts and passes the rest to the activity's letter index. The
 * adapter's load state is set whether or not data came back.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ChatFriendsLoadCallback implements FriendDataTask.DataTaskListener {

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onResult(ArrayList<Object> result) {
        activity.findViewById(R.id.progress_text).setVisibility(View.GONE);
        if (result != null && !result.isEmpty()) {
            List<ContactsFriendsModel> newFriends = (List<ContactsFriendsModel>) result.get(0);
            if (newFriends != null) {
                // Removal goes through the iterator so the list can shrink while it is walked.
                // Calling list.remove inside a for-each loop would throw
                // ConcurrentModificationException.
                Iterator<ContactsFriendsModel> iterator = newFriends.iterator();
                while (iterator.hasNext()) {
                    ContactsFriendsModel model = iterator.next();
                    if (BaseUtil.isBlocked(model.getUri())) {
                        iterator.remove();
                    }
                }
            }
            // This call runs even when the first element is null, so buildLetterIndex can receive
            // null.
            activity.buildLetterIndex((List) newFriends);
        }
        activity.adapter.setLoadState(1, true);
    }

	ChatFriendsLoadCallback(SelectFriendsChatActivity parent) {
		activity = parent;
	}

	final SelectFriendsChatActivity activity;
}
