/*
 * Quick first pass of the group settings screen: it uses the members stored in the database when
 * there are any, and only otherwise fetches them from the server and saves them. It then posts
 * them with the user id and the group's uri to the UI thread through GroupMembersShowTask.
 */
package com.talletia.moa.activity;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 优先显示群成员
 */
class GroupMembersPreloadTask implements Runnable {

	final GroupChatSettingActivity activity;

	GroupMembersPreloadTask(GroupChatSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {

			GroupBean group = null;

			// The group is looked up only for its uri, with a server fallback when there is no
			// local record.
			group = ChatDatabaseHelper.getInstance(activity).getGroup(
					activity.groupJid);
			if (group == null)
				group = MOAServiceImpl.getInstance().getRoomInfo(
						activity.groupJid);

			String userId = UserInfo.getInstance().getUserId();

			// Returns before any member query if the activity is already exiting.
			if (activity.exiting)
				return;

			List<ContactsFriendsModel> tempList = new ArrayList<ContactsFriendsModel>();
			Set<ContactsFriendsModel> infos = ChatDatabaseHelper.getInstance(
					activity.mContext).getGroupMembers(activity.groupJid);
			if (infos != null && !infos.isEmpty())
				tempList.addAll(infos);
			else {
				ArrayList<ContactsFriendsModel> tempContacts = MOAServiceImpl
						.getInstance().getRoomMembers(activity.groupJid,
								"GroupChatSettingActivity");
				ChatDatabaseHelper.getInstance(activity.mContext)
						.updateMembers(activity.groupJid, tempContacts,
								UserInfo.getInstance().getUserId());
				tempList.addAll(tempContacts);
			}

			final List<ContactsFriendsModel> members = tempList;
			final String groupUri;
			if (group != null) {
				groupUri = group.getGroupUri();
			} else {
				groupUri = null;
			}

			// The cast to ArrayList holds because members always refers to the ArrayList built
			// above.
			activity.runOnUiThread(new GroupMembersShowTask(this, (ArrayList<ContactsFriendsModel>) members, userId, groupUri));
		} catch (Exception e) {
			// Errors are only printed, so the screen keeps whatever it already shows.
			e.printStackTrace();
		}
	}
}
