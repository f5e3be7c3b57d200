/*
 * UI-thread step from GroupMembersLoadTask that sets the group name view, which may be null, and
 * passes the members and group uri to the member adapter.
 */
package com.talletia.moa.activity;

import com.talletia.bms.model.ContactsFriendsModel;

import java.util.ArrayList;

class GroupMembersUpdateTask implements Runnable {

	final GroupMembersLoadTask owner;
	final String name;
	final ArrayList members;
	final String userId;
	final String groupUri;

	GroupMembersUpdateTask(GroupMembersLoadTask owner, String name,
			ArrayList members, String userId, String groupUri) {
		this.owner = owner;
		this.name = name;
		this.members = members;
		this.userId = userId;
		this.groupUri = groupUri;
	}

	@Override
	public void run() {
		owner.activity.groupNameView.setText(name);

		// Members are applied only for a non-empty list and a known user, while the name above is
		// set in every case.
		if (members != null && !members.isEmpty() && userId != null)
			owner.activity.memberAdapter
					.setMembers((ArrayList<ContactsFriendsModel>) members,
							groupUri);
	}
}
