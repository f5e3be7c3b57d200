/*
 * Receives a FriendDataTask result and copies its first element, a list, into the owner's shown
 * items before redrawing. A null or empty result leaves the list as it was, and progress reports
 * are ignored.
 */
package com.talletia.moa.adapter;

import com.talletia.moa.task.FriendDataTask;

import java.util.ArrayList;
import java.util.List;

class FriendsLoadCallback implements FriendDataTask.DataTaskListener {
    final FriendsListAdapter owner;

    FriendsLoadCallback(FriendsListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ArrayList<Object> result) {
        if (result != null && !result.isEmpty()) {
            owner.items.clear();
            owner.items.addAll((List) result.get(0));
            owner.notifyDataSetChanged();
        }
    }

    @Override
    public void onProgress(int progress) {
    }
}
