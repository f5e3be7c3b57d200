/*
 * Runnable that adds one user jid to the server block list named default_blocked_list_name_m and,
 * when that user is a stored contact, updates the frequent-contact mark and the local friend flag
 * to "T".
 */
package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

class BlockFriendTask implements Runnable {

	final FriendsActivity activity;
	final String userJid;

	BlockFriendTask(FriendsActivity activity, String userJid) {
		this.activity = activity;
		this.userJid = userJid;
	}

	@Override
	public void run() {
		try {
			if (MOAConnection.getInstance().AddUserToBlockedList(
					"default_blocked_list_name_m", userJid)) {
				// The local updates run only when the server call returns true and the user is in
				// the contact table; a false return leaves both untouched.
				if (ChatDatabaseHelper.getInstance(activity.mContext)
						.isContact(userJid)) {
					MOAServiceImpl.getInstance().markFrequentContactNew(
							userJid, "1");
					ChatDatabaseHelper.getInstance(activity.mContext)
							.updateFriendIdix("T", userJid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception from the server or database step shows the failure toast and closes the
			// activity's progress dialog if it is still showing.
			MOAApp.getMOAContext().showToast(R.string.toast_add_friend_failure);
			if (activity.progressDialog.isShowing())
				activity.progressDialog.dismiss();
		}
	}
}
