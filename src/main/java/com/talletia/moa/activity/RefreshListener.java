/*
 * Pull-to-refresh handler that loads the next page through the activity reached via its
 * MessageLoadCallback.
 */
package com.talletia.moa.activity;

import com.talletia.moa.view.MyListView;

class RefreshListener implements MyListView.OnRefreshListener {
	final MessageLoadCallback parent;

	RefreshListener(MessageLoadCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onRefresh() {
		parent.activity.loadNextPage();
	}
}
