/*
 * Accepts a group invite in the background, then refreshes the screen. run() asks the service to
 * agree to the invite for the current user. If it agrees, run() marks the invite accepted and read
 * in the local store, caches the room's info in the app context and inserts a local notice into
 * the group chat, then returns the string "true"; otherwise it returns "false". loadedCallback()
 * then broadcasts contact and invite refreshes, redraws the adapter and opens the group chat only
 * on "true".
 */
package com.talletia.moa.adapter;

import android.content.Intent;

import com.talletia.bms.model.GroupBean;
import com.talletia.bms.model.GroupInviteModel;
import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.activity.GroupChattingActivity;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.dao.GroupInviteDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

// 接受群组邀请
class AcceptGroupCallback implements ResultTask {

	final GroupInviteModel model;
	final InviteAdapter adapter;

	AcceptGroupCallback(InviteAdapter adapter, GroupInviteModel model) {
		this.adapter = adapter;
		this.model = model;
	}

	@Override
	public Object run() {
		String jid = UserInfo.getInstance().getUserjid();
		String userId = UserInfo.getInstance().getUserId();
		String state = "false";
		if (MOAServiceImpl.getInstance().agreeGroupInvite(model.getGroupid(), jid, model.getInviteJid())) {
			model.setIsaccept(1);
			model.setIsread(1);
			GroupInviteDao.updateGroupInvite(model, userId);
			// If fetching the room info fails, the error is only logged and the accept is not
			// undone; the notice message and the "true" result still follow.
			try {
				GroupBean gb = MOAServiceImpl.getInstance().getRoomInfo(model.getGroupid());
				if (gb != null) {
					MOAApp.getMOAContext().addGroup(gb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message(model.getGroupid(), adapter.context.getString(R.string.str_add_to_group_chat,
					model.getInviteName(), UserInfo.getInstance().getUserName()),
					2, true, 1, 6);
			ChatDatabaseHelper.getInstance(adapter.context).insertMessage(message);
			state = "true";
		}
		return state;
	}

	@Override
	public void loadedCallback(Object result) {
		adapter.context.sendBroadcast(new Intent(ActionConstants.BroadcastActions.ACTION_REFRESH_CONTACTS));
		adapter.context.sendBroadcast(new Intent(ActionConstants.BroadcastActions.ACTION_REFRESH_INVITES));
		adapter.notifyDataSetChanged();
		// result is the String returned by run(), so the cast holds.
		if ((((String) result).equals("true"))) {
			Intent intent = new Intent(adapter.context, GroupChattingActivity.class);
			intent.putExtra("jid", model.getGroupid());
			adapter.context.startActivity(intent);
		}
	}
}
