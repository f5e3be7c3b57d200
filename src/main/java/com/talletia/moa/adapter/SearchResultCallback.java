/*
 * Receives search results from FriendDataTask for a FriendsAdapter and ignores progress; the first
 * element of a non-empty result becomes the displayed list, hidden entries are removed and the
 * list redraws.
 */
package com.talletia.moa.adapter;

import com.talletia.moa.task.FriendDataTask;

import java.util.ArrayList;
import java.util.List;

class SearchResultCallback implements FriendDataTask.DataTaskListener {
	final FriendsAdapter adapter;
	
	SearchResultCallback(FriendsAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onProgress(int count) {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(ArrayList<Object> data) {
		if(data!=null && !data.isEmpty()) {
			adapter.displayItems = (List<Object>) data.get(0);
			adapter.removeHidden();
			adapter.notifyDataSetChanged();
		}
	}
	
}
