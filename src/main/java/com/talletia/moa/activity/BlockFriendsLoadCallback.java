/*
 * Receives friend-load results for the blocked-friends screen. It stores a non-empty list and
 * rebuilds its letter index, then hides the progress text and starts another load while loads are
 * pending.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.R;
import com.talletia.moa.task.FriendDataTask;

import java.util.ArrayList;

class  BlockFriendsLoadCallback implements FriendDataTask.DataTaskListener{

	final BolckFriendsActivity activity;
	
	@Override
	public void onProgress(int percent) {
		
	}

	@Override
	public void onResult(ArrayList<Object> results) {
		if (results != null && !results.isEmpty()) {
			activity. filteredFriends = results;
			activity. buildLetterIndex(activity. filteredFriends);
		}
		activity.loadedCount++;
		// The load state is set once results are non-empty, or from the second finished load on
		// even when that load returned nothing.
		if (activity.loadedCount > 1 || (results != null && !results.isEmpty())) {
			activity. friendListAdapter.setLoadState(0x00000001, true);
		}
		
		activity.loading = false;
		activity.findViewById(R.id.progress_text).setVisibility(View.GONE);

		if (activity.pendingLoads > 0) {
			activity. startFriendLoad();
		}
	}
	
	BlockFriendsLoadCallback(BolckFriendsActivity activity){
		this.activity = activity;
	}
	
	

	
}
