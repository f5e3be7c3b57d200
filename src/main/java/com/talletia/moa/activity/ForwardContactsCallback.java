/*
 * Takes the contact list from a FriendDataTask result for the forward screen, drops the current
 * user and any blocked contacts, then gives the rest to the activity's adapter and hides the
 * loading label.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

class ForwardContactsCallback implements FriendDataTask.DataTaskListener {

	final ForwardMsgActivity activity;

	ForwardContactsCallback(ForwardMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(ArrayList<Object> result) {
		// A null or empty result leaves both the adapter data and the loading label as they were.
		if (result != null && !result.isEmpty()) {
			@SuppressWarnings("unchecked")
			List<ContactsFriendsModel> contacts = (List<ContactsFriendsModel>) result
					.get(0);
			String userId = UserInfo.getInstance().getUserId();
			// Matches are gathered first and removed with one removeAll after the loop, because
			// removing inside a for-each loop would throw ConcurrentModificationException.
			List<ContactsFriendsModel> excludedList = new ArrayList<ContactsFriendsModel>();
			for (ContactsFriendsModel contact : contacts) {
				if ((contact != null && userId.equals(contact.getId()))
						|| BaseUtil.isBlocked(contact.getUri()))
					excludedList.add(contact);
			}
			contacts.removeAll(excludedList);

			activity.adapter.setData(contacts);
			activity.findViewById(R.id.tv_loading).setVisibility(View.GONE);
		}
	}

	@Override
	public void onProgress(int progress) {
	}
}
