/*
 * Search callback for the friend adapter: the first element of a non-empty result becomes the
 * shown list and the view redraws. Null or empty results leave the list unchanged, and progress is
 * ignored.
 */
package com.talletia.moa.adapter;

import com.talletia.moa.task.FriendDataTask;

import java.util.ArrayList;
import java.util.List;

class SearchResultListener implements FriendDataTask.DataTaskListener {
    final SelectFriendAdapter adapter;

    SearchResultListener(SelectFriendAdapter selectFriendAdapter) {
        adapter = selectFriendAdapter;
    }

    @Override
    public void onProgress(int step) {
    }

    @Override
    public void onResult(ArrayList<Object> results) {
        if (results != null && !results.isEmpty()) {
            adapter.items = (List) (results.get(0));
            adapter.notifyDataSetChanged();
        }
    }
}
