/*
 * Accepts a friend request in the background. run() sends presence to the requester's URI and adds
 * that URI to the roster. Only when the add succeeds does it mark the request subscribed and read,
 * add the contact to the friend table if absent and store a local tip message. loadedCallback()
 * then refreshes contacts, invites and the adapter.
 */
package com.talletia.moa.adapter;

import android.content.Intent;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.dao.FriendDao;
import com.talletia.moa.dao.NewFriendDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.util.ChatDatabaseHelper;

import org.jivesoftware.smack.XMPPException;

// 接受添加好友请求
class AddFriendCallback implements ResultTask {

	final ContactsFriendsModel model;
	final InviteAdapter adapter;

	AddFriendCallback(InviteAdapter adapter, ContactsFriendsModel model) {
		this.adapter = adapter;
		this.model = model;
	}

	@Override
	public Object run() {
		String addJid = model.getUri();
		// Presence is sent before the roster add; a failed add returns false without writing
		// the local records below.
		MOAConnection.getInstance().sendPresence(addJid);
		try {
			if (!MOAConnection.getInstance().addContacts(addJid, true))
				return false;
		} catch (XMPPException e) {
			e.printStackTrace();
			return false;
		}
		String userId = UserInfo.getInstance().getUserId();
		model.setSubscribeStatus("1");
		model.setSubscribeIsRead("1");
		NewFriendDao.updateNewFriend(model, userId);
		// The existence check keeps a repeated accept from creating a second friend row.
		if (!FriendDao.existsFriend(model.getUserId(), userId))
			FriendDao.insertContactsFriend(model, userId);
		String content = adapter.context.getResources().getString(R.string.message_be_added_friends_tip_message,
				model.getName());
		// The tip is keyed by the added user's URI, so it is stored in that one-to-one
		// conversation.
		Message message = new Message(addJid, content, 1, false, 0, 6);
		ChatDatabaseHelper.getDefaultInstance().insertMessage(message);
		// Results are Boolean values, unlike the group callback's strings; loadedCallback never
		// reads them.
		return true;
	}

	@Override
	public void loadedCallback(Object result) {
		// Both broadcasts go out whether or not run() succeeded.
		adapter.context.sendBroadcast(new Intent(ActionConstants.BroadcastActions.ACTION_REFRESH_CONTACTS));
		adapter.context.sendBroadcast(new Intent(ActionConstants.BroadcastActions.ACTION_REFRESH_INVITES));
		adapter.notifyDataSetChanged();
	}
}
