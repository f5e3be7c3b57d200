/*
 * Ties a friends list adapter to the refresh-list broadcast. When that action arrives the adapter
 * is told its data changed, and broadcasts with other actions are ignored.
 */
package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.moa.constant.ActionConstants;

class FriendsListAdapterRefreshReceiver extends BroadcastReceiver {

	final FriendsListAdapter adapter;

	FriendsListAdapterRefreshReceiver(FriendsListAdapter friendslistadapter) {
		adapter = friendslistadapter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Refreshes on the list-refresh action, whatever the number of items.
		if (ActionConstants.BroadcastActions.REFRESH_LIST.equals(intent.getAction()))
			adapter.notifyDataSetChanged();
	}
}
