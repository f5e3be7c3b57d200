package com.talletia.moa.activity;

import android.view.View;

import com.talletia.bms.model.GroupBean;
import com.talletia.moa.R;
import com.talletia.moa.task.FriendDataTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives groups from FriendDataTask for SelectGroupForShareActivity. It appends to the
 * activity's session items every group whose id is neither among the given session ids nor the
 * target jid. It then shows the list and marks loading as done.
 */
class ShareGroupLoadCallback implements FriendDataTask.DataTaskListener {

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onResult(ArrayList<Object> result) {
        activity.findViewById(R.id.progress_text).setVisibility(View.GONE);
        List<GroupBean> newGroups = (List<GroupBean>) result.get(0);
        for (GroupBean group : newGroups) {
            // Example: with ids [g1], target g2 and loaded groups [g1, g2, g3], only g3 is added
            // to sessionItems.
            if (!sessionGroupIds.contains(group.getGroupId()) && !group.getGroupId().equals(activity.targetJid)) {
                activity.sessionItems.add(group);
            }
        }
        if (activity.sessionItems != null) {
            activity.sessionAdapter.setData(activity.sessionItems, null);
        }
        activity.sessionAdapter.setLoadState(0, true);
    }

    ShareGroupLoadCallback(SelectGroupForShareActivity parent, List groupIds) {
        activity = parent;
        sessionGroupIds = groupIds;
    }

    final SelectGroupForShareActivity activity;

    final List sessionGroupIds;

}
