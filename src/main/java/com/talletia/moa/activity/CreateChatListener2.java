/*
 * Handles the result of a chat creation request for SelectFriendsChatActivity. On success it sends
 * upgrade messages to the captured ids, saves the selected models as a group under the new binder
 * id and opens that chat. On failure it only logs. Both paths finish the activity.
 */
package com.talletia.moa.activity;

import android.util.Log;

import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXException;

import java.util.ArrayList;
import java.util.Set;

class CreateChatListener2 implements MXChatManager.OnCreateChatListener {

    @Override
    public void onCreateChatSuccess(String binderId) {
        // Any exception from sending upgrade messages is caught here, so the group is still saved
        // and opened.
        try {
            activity.sendUpgradeMessages(belrazoJids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String logTag = "SelectFriendsChatActivity";
        Log.d(logTag, "onCreateChatSuccess(), binderId = " + binderId);
        // If the account manager is invalid, the chat is not opened, but the activity still
        // finishes below.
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
        String logTag = "SelectFriendsChatActivity";
        Log.d(logTag, "onCreateChatFailed(), errorCode = " + errorCode + ", message = " + message);
        activity.finish();
    }

	CreateChatListener2(SelectFriendsChatActivity parent, ArrayList jids, Set models) {
		activity = parent;
		belrazoJids = jids;
		selectedModels = models;
	}

	final SelectFriendsChatActivity activity;

	final ArrayList belrazoJids;

	final Set selectedModels;
}
