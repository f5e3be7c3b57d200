/*
 * Loads the group settings screen: it finds the group locally or from the server, sets edit mode
 * for the owner, syncs server members into the database and checks that the current user is still
 * a member. It then posts the title and the member list, with the user moved to the front, to the
 * UI thread.
 */
package com.talletia.moa.activity;

import android.content.Intent;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.cordova.LOG;

class GroupMembersLoadTask implements Runnable {

	final GroupChatSettingActivity activity;

	GroupMembersLoadTask(GroupChatSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			GroupBean group = null;

			group = ChatDatabaseHelper.getInstance(activity).getGroup(
					activity.groupJid);
			if (group == null)
				group = MOAServiceImpl.getInstance().getRoomInfo(
						activity.groupJid);
			String userId = UserInfo.getInstance().getUserId();
			if (group != null) {
				// Edit mode is on only when the group's uri equals the current user id; an unknown
				// group leaves it unchanged.
				activity.editMode = userId.equals(group.getGroupUri());
			}
			if (userId != null) {
				ChatDatabaseHelper.getInstance(activity.mContext)
						.refreshMembers(activity.groupJid, userId);
			}
			// exiting is checked here and inside the loop so that work stops once the activity is
			// leaving; the finally block then posts nothing.
			if (activity.exiting)
				return;

			ArrayList<ContactsFriendsModel> tempList = new ArrayList<ContactsFriendsModel>();
			ArrayList<ContactsFriendsModel> membersFromServer = MOAServiceImpl
					.getInstance().getRoomMembers(activity.groupJid,
							"GroupChatSettingActivity");
			ChatDatabaseHelper.getInstance(activity.mContext).updateMembers(
					activity.groupJid, membersFromServer,
					UserInfo.getInstance().getUserId());
			// When the server returns no members, the members stored in the database are shown
			// instead.
			Collection<ContactsFriendsModel> infos = membersFromServer.size() == 0 ? ChatDatabaseHelper
					.getInstance(activity.mContext).getGroupMembers(
							activity.groupJid)
					: membersFromServer;
			tempList.addAll(infos);
			ContactsFriendsModel me = null;
			boolean exists = false;
			if (tempList != null && !tempList.isEmpty() && userId != null) {
				for (ContactsFriendsModel member : tempList) {
					if (activity.exiting)
						return;
					// The loop breaks right after the remove, so the list is not iterated after it
					// changes.
					if (userId.equals(member.getUserId())) {
						me = member;
						tempList.remove(member);
						exists = true;
						break;
					}
				}
				// If the user is missing from a non-empty list, the screen shows a removal toast,
				// sets result code 3 and closes.
				if (!exists) {
					activity.app.showToast(R.string.toast_remove_self);
					activity.setResult(3, new Intent());
					activity.finish();
					return;
				} else if (me != null)
					tempList.add(0, me);
			}
			String groupName = null;
			if (group != null) {
				// The title prefers the group name, then the other name, and stays null when both
				// are blank.
				if (!BaseUtil.isBlankStr(group.getName()))
					groupName = group.getName();
				else if (!BaseUtil.isBlankStr(group.getAnotherName()))
					groupName = group.getAnotherName();
			}
			final String title = groupName;
			String groupUri = null;
			if (group != null) {
				groupUri = group.getGroupUri();
			}
			final String uri = groupUri;

			activity.runOnUiThread(new GroupMembersUpdateTask(this, title,
					tempList, userId, uri));
			if (group != null)
				activity.runOnUiThread(new ShowGroupNameTask(this));
		} catch (Exception e) {
			// A failure is logged and a network toast is shown; the finally block still posts the
			// finish step.
			LOG.e("eee", e.toString());
			activity.app.showToast("网络不给力");
			return;
		} finally {
			if (!activity.exiting)
				activity.runOnUiThread(new GroupLoadFinishTask(this));
		}
	}
}
