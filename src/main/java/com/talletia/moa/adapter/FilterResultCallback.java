/*
 * Receives results from a FriendDataTask for an AddFriendsAdapter: progress is ignored, and the
 * first element of a non-empty result replaces the adapter's displayedFriends before the list
 * redraws.
 */
package com.talletia.moa.adapter;

import com.talletia.moa.task.FriendDataTask;

import java.util.ArrayList;
import java.util.List;

class FilterResultCallback implements FriendDataTask.DataTaskListener {
	final AddFriendsAdapter adapter;
	
	FilterResultCallback(AddFriendsAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onProgress(int count) {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(ArrayList<Object> data) {
		if(data!=null && !data.isEmpty()) {
			adapter.displayedFriends = (List) data.get(0);
			adapter.notifyDataSetChanged();
		}
	}
	
}
