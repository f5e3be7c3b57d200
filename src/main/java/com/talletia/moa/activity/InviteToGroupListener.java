package com.talletia.moa.activity;

import android.util.Log;

import com.belrazo.sdk.MXChatManager;

import java.util.List;

/**
 * Reports how inviting the picked users into an existing chat went; the screen is already closed.
 */
class InviteToGroupListener implements MXChatManager.OnInviteListener {

	final MyFriendsActivity activity;
	final List<String> users;

	InviteToGroupListener(MyFriendsActivity activity, List<String> users) {
		this.activity = activity;
		this.users = users;
	}

	@Override
	public void onInviteSuccess() {
		Log.d("MyFriendsActivity", "onInviteSuccess(), users = " + users);
	}

	@Override
	public void onInviteFailed(int errCode, String message) {
		Log.d("MyFriendsActivity", "onInviteFailed(), users = " + users + ", errorCode = " + errCode + ", message = " + message);
	}
}
