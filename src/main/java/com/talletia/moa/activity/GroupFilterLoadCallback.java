/*
 * Receives filtered groups from FriendDataTask for SelectGroupActivity. It stores them on the
 * activity and shows them in the group adapter along with the current search keyword.
 */
package com.talletia.moa.activity;

import com.talletia.bms.model.GroupBean;
import com.talletia.moa.task.FriendDataTask;

import java.util.ArrayList;
import java.util.List;

class GroupFilterLoadCallback implements FriendDataTask.DataTaskListener{

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onResult(ArrayList<Object> result) {
        // A null or empty result keeps the previous filtered list on screen.
        if (result != null && !result.isEmpty()) {
            activity.filteredGroups = (List) result.get(0);
            activity.groupAdapter.setData(activity.filteredGroups, activity.searchKeyword);
        }
    }

    GroupFilterLoadCallback(SelectGroupActivity parent) {
        activity = parent;
    }

    final SelectGroupActivity activity;

}
