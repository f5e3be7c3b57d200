/*
 * Reads from the chat database whether the settings activity's jid is a friend, and that friend's
 * model, writing both straight into the activity's fields.
 */
package com.talletia.moa.activity;

import com.talletia.moa.util.ChatDatabaseHelper;

class LoadSettingsRunnable implements Runnable {
	final ChatSettingActivity activity;

	LoadSettingsRunnable(ChatSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.isFriend = ChatDatabaseHelper.getInstance(activity.mContext).isFriend(activity.jid);//判断是否为好友
		activity.friendModel = ChatDatabaseHelper.getInstance(activity).getFriendInfoByUri(activity.jid);
	}
}
