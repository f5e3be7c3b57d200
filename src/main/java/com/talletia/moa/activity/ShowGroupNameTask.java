/*
 * UI-thread step that shows the group name row; GroupMembersLoadTask posts it only when a group
 * record was found.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.R;

class ShowGroupNameTask implements Runnable {

	final GroupMembersLoadTask owner;

	ShowGroupNameTask(GroupMembersLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.findViewById(R.id.rl_group_name).setVisibility(
				View.VISIBLE);
	}
}
