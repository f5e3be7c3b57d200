/*
 * Fills the numbers the chatting activity uses. For B2C chats it first asks the service for the
 * B2C group. It takes the business phone from the chat database when chatNumber is blank, and sets
 * callTel from the friend contact's dtel.
 */
package com.talletia.moa.activity;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

class ContactLoadRunnable implements Runnable {
	final ChattingActivity activity;

	ContactLoadRunnable(ChattingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isB2c) {
			// 查询所有B2C好友数据
			MOAServiceImpl.getInstance().getBee2cGroup();
		}
		if (BaseUtil.isBlankStr(activity.chatNumber)) {
			activity.chatNumber = ChatDatabaseHelper.getInstance(
					activity.mContext).getBusinessTel(activity.chatJid);
		}
		ContactsFriendsModel friend = ChatDatabaseHelper.getInstance(
				activity.mContext).getFriendContact(activity.chatJid);
		if (friend != null) {
			activity.callTel = friend.getDtel();
		}
		// Falls back to chatNumber both when there is no friend record and when the friend's dtel
		// is blank.
		if (BaseUtil.isBlankStr(activity.callTel)) {
			activity.callTel = activity.chatNumber;
		}
	}
}
