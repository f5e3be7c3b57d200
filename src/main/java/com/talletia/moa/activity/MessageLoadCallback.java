/*
 * When the friend data task finishes, hides the loading view and gives the adapter the first
 * element of the result as the message list. When the result is null or empty, the adapter gets an
 * empty list.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.R;
import com.talletia.moa.task.FriendDataTask;

import java.util.ArrayList;
import java.util.List;

class MessageLoadCallback implements FriendDataTask.DataTaskListener {
	final ChattingActivity activity;

	MessageLoadCallback(ChattingActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(ArrayList<Object> result) {
		activity.findViewById(R.id.view_load).setVisibility(View.GONE);
		List chatList = null;
		if (result != null && !result.isEmpty()) {
			chatList = (List) result.get(0);
		} else {
			chatList = new ArrayList();
		}

		activity.msgAdapter.setData(chatList);
		// When no refresh is pending, scrolls to the last message, installs pull-to-refresh for
		// older pages and sends any content the intent carried.
		if (!activity.needsRefresh) {
			activity.msgListView.setSelection(activity.msgAdapter.getCount());
			activity.msgListView.setonRefreshListener(new RefreshListener(this));

			activity.sendIntentContent();
		}
	}

	@Override
	public void onProgress(int percentage) {
	}
}
