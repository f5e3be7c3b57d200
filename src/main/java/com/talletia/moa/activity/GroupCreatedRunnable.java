/*
 * Runs through runOnUiThread after CreateGroupTask succeeds. It broadcasts the group-created
 * action, starts the prepared group chat intent and finishes the creating activity, in that order.
 */
package com.talletia.moa.activity;

import android.content.Intent;

import com.talletia.moa.constant.ActionConstants;

class GroupCreatedRunnable implements Runnable {

    @Override
    public void run() {
        Intent broadcast = new Intent(ActionConstants.BroadcastActions.ACTION_GROUP_CREATED);
        parent.activity.sendBroadcast(broadcast);
        parent.activity.startActivity(intent);
        parent.activity.finish();
    }

	GroupCreatedRunnable(CreateGroupTask task, Intent intent1) {
		parent = task;
		intent = intent1;
	}

	final Intent intent;

	final CreateGroupTask parent;
}
