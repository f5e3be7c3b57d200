/*
 * Click listener that asks GroupChatSettingActivity to exit the group chat with false as its flag,
 * whichever view was clicked.
 */
package com.talletia.moa.activity;

import android.view.View;

class GroupChatSettingClickListener implements View.OnClickListener {

	final GroupChatSettingActivity activity;

	GroupChatSettingClickListener(GroupChatSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.exitGroupChat(false);
	}
}
