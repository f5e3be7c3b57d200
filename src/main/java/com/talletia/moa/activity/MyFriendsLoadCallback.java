package com.talletia.moa.activity;

import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.task.FriendDataTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the friend picker with the loaded friends. A null result shows the retry view; the
 * contact the screen was opened for starts selected.
 */
class MyFriendsLoadCallback implements FriendDataTask.DataTaskListener {

	final MyFriendsActivity activity;

	MyFriendsLoadCallback(MyFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(int percent) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(ArrayList<Object> result) {
		activity.findViewById(R.id.view_load).setVisibility(View.GONE);
		if (result == null || result.isEmpty()) {
			activity.findViewById(R.id.view_reload).setVisibility(View.VISIBLE);
			return;
		}
		List<ContactsFriendsModel> friends = (List<ContactsFriendsModel>) result.get(0);
		if (activity.jidContact != null) {
			activity.contactAdapter.select(activity.jidContact);
		}
		activity.contactAdapter.setFriends(friends);
		activity.emptyView.setVisibility(activity.contactAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		activity.confirmButton.setText(String.format(activity.getString(R.string.str_contact_checked_count),
				activity.contactAdapter.getSelectedCount() + activity.preselectedCount, activity.maxMemberCount));
	}
}
