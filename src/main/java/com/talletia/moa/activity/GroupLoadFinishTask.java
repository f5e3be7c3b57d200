/*
 * UI-thread step that GroupMembersLoadTask posts from its finally block; it closes any open
 * progress dialog, shows the member grid and hides the loading view.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.R;

class GroupLoadFinishTask implements Runnable {

	final GroupMembersLoadTask owner;

	GroupLoadFinishTask(GroupMembersLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The null check lets this run when no progress dialog was created.
		if (owner.activity.progressDialog != null
				&& owner.activity.progressDialog.isShowing())
			owner.activity.progressDialog.dismiss();
		owner.activity.memberGrid.setVisibility(View.VISIBLE);
		owner.activity.findViewById(R.id.view_load).setVisibility(View.GONE);
	}
}
