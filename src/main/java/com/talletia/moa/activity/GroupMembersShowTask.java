/*
 * UI-thread step that hands preloaded members and the group uri to the activity's member adapter,
 * and skips the update when the list is null or empty or the user id is null.
 */
package com.talletia.moa.activity;

import com.talletia.bms.model.ContactsFriendsModel;

import java.util.ArrayList;

class GroupMembersShowTask implements Runnable {

	final GroupMembersPreloadTask owner;
	final ArrayList members;
	final String userId;
	final String groupUri;

	GroupMembersShowTask(GroupMembersPreloadTask owner, ArrayList members,
			String userId, String groupUri) {
		this.owner = owner;
		this.members = members;
		this.userId = userId;
		this.groupUri = groupUri;
	}

	@Override
	public void run() {
		if (members != null && !members.isEmpty() && userId != null)
			owner.activity.memberAdapter
					.setMembers((ArrayList<ContactsFriendsModel>) members,
							groupUri);
	}
}
