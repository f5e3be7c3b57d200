/*
 * Opens the company detail screen for a profile request. For another user it searches the locally
 * loaded friends; for the current user it builds a record from their name and jid. No screen opens
 * when no friend key contains the id.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.sdk.UserProfileCallback;
import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.HashMap;
import java.util.Set;

class  UserProfileOpenCallback implements UserProfileCallback{

	final ChatActivity activity;
	

	@Override
	public void openUserProfile(String userId,Bundle bundle) {
	     //lunch user profile	
		ContactsFriendsModel contactsFriendsModel = null;
		// For another user, a friend key containing the id as a whole token is preferred; otherwise
		// the first friend key containing the id is used.
		if (!UserInfo.getInstance().getUserId().equals(userId)) {
			HashMap<String, ContactsFriendsModel> friendMap = ChatDatabaseHelper
					.getDefaultInstance().loadFriends(true);
			Set<String> keys = friendMap.keySet();
			for (String key : keys) {
				// contains is a plain substring test. For id "12", both "a123" and "12@x" match,
				// but only "12@x" passes the whole-token check.
				if (key.contains(userId)) {
					if (contactsFriendsModel == null) {
						contactsFriendsModel = friendMap.get(key);
					}
					if (isWholeIdMatch(key, userId)) {
						contactsFriendsModel = friendMap.get(key);
						break;
					}
				}
			}
		} else {
			contactsFriendsModel = new ContactsFriendsModel();
			contactsFriendsModel.setName(UserInfo.getInstance().getName());
			contactsFriendsModel.setUri(UserInfo.getInstance().getJid());
		}

		if (contactsFriendsModel != null) {
			Intent intent = new Intent(activity, CompanyDetailActivity.class);
			intent.putExtra("jid", contactsFriendsModel.getUri());
			intent.putExtra("name", contactsFriendsModel.getName());
			// Only a usedIxin of "A" marks the contact as a favourite; any other value, including
			// null, gives false.
			if ("A".equals(contactsFriendsModel.getUsedIxin())) {
				intent.putExtra("isfavourite", true);
			} else {
				intent.putExtra("isfavourite", false);
			}
			activity.startActivity(intent);
		}
	}

	UserProfileOpenCallback(ChatActivity activity){
		this.activity = activity;
	}

	/**
	 * Checks each occurrence of userId in key, stepping one character past each start. It accepts
	 * an occurrence whose neighbours are a string edge or a non-letter, non-digit character. For
	 * id "12": "x_12" gives true, with '_' before and the end after; "a123" gives false, because
	 * 'a' precedes it.
	 */
	private static boolean isWholeIdMatch(String key, String userId) {
		int index = key.indexOf(userId);
		while (index >= 0) {
			int end = index + userId.length();
			boolean startOk = index == 0 || !Character.isLetterOrDigit(key.charAt(index - 1));
			boolean endOk = end == key.length() || !Character.isLetterOrDigit(key.charAt(end));
			if (startOk && endOk) {
				return true;
			}
			index = key.indexOf(userId, index + 1);
		}
		return false;
	}
	
}
