/*
 * Broadcasts the group-message intent, then sets result code 3 with an empty intent and finishes
 * the activity; AddMembersToGroupTask posts it with runOnUiThread.
 */
package com.talletia.moa.activity;

import android.content.Intent;

class AddMembersResultRunnable implements Runnable {

    private final AddMembersToGroupTask task;
    private final Intent intent;

    AddMembersResultRunnable(
            AddMembersToGroupTask task,
            Intent intent) {
        this.task = task;
        this.intent = intent;
    }

    @Override
    public void run() {
        // The intent carries the group jid and the system message built by AddMembersToGroupTask,
        // and it is sent before finish.
        task.activity.mContext.sendBroadcast(intent);
        task.activity.setResult(3, new Intent());
        task.activity.finish();
    }
}
