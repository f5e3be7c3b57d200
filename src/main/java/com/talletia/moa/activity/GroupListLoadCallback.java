/*
 * Receives the recent group list for SelectGroupActivity. It clears the old recent and
 * search-candidate lists, hides the progress text and shows the new groups. It also copies the new
 * groups into the search candidates, so later filtering works over the same set.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.bms.model.GroupBean;
import com.talletia.moa.R;
import com.talletia.moa.task.FriendDataTask;

import java.util.ArrayList;
import java.util.List;

class GroupListLoadCallback implements FriendDataTask.DataTaskListener{

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onResult(ArrayList<Object> result) {
        // Clearing recentGroups empties the previous list object before the field is replaced by
        // the new one below.
        activity.searchCandidates.clear();
        activity.recentGroups.clear();
        activity.findViewById(R.id.progress_text).setVisibility(View.GONE);
        // Takes the first element without checking result first. That element can be null, and the
        // null checks below handle that case.
        activity.recentGroups = (List) result.get(0);
        if (activity.recentGroups != null) {
            activity.groupAdapter.setData(activity.recentGroups, null);
        }
        // Loading ends before the add.
        activity.groupAdapter.setLoadState(0, true);
        // Skipped when the list is null.
        if (activity.recentGroups != null) {
            activity.searchCandidates.addAll(activity.recentGroups);
        }
    }

    GroupListLoadCallback(SelectGroupActivity parent) {
        activity = parent;
    }

    final SelectGroupActivity activity;
}
