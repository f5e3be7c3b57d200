package com.talletia.moa.activity;

import android.util.Log;

import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXException;
import com.talletia.bms.model.ContactsFriendsModel;

import java.util.Set;

/**
 * After the group chat picked on the friends screen is created, sends the upgrade messages,
 * saves the group with its members and opens the chat.
 */
class CreateChatListener implements MXChatManager.OnCreateChatListener {

	final MyFriendsActivity activity;
	final Set<ContactsFriendsModel> selectedModels;

	CreateChatListener(MyFriendsActivity activity, Set<ContactsFriendsModel> selectedModels) {
		this.activity = activity;
		this.selectedModels = selectedModels;
	}

	@Override
	public void onCreateChatSuccess(String binderId) {
		try {
			activity.sendUpgradeMsgs();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("MyFriendsActivity", "onCreateChatSuccess(), binderId = " + binderId);
		try {
			activity.saveGroup(selectedModels, binderId);
			MXChatManager.getInstance().openChat(binderId, null);
		} catch (MXException.AccountManagerIsNotValid e) {
			e.printStackTrace();
		}
		activity.finish();
	}

	@Override
	public void onCreateChatFailed(int errorCode, String message) {
		Log.d("MyFriendsActivity", "onCreateChatFailed(), errorCode = " + errorCode + ", message = " + message);
		activity.finish();
	}
}
