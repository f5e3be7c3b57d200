/*
 * Runs on the worker thread started by BlockedListAdapter.blockSessionUser and adds the given JID
 * to a block list with a fixed name through the shared MOAConnection.
 */
package com.talletia.moa.adapter;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.service.MOAConnection;

class BlockUserTask implements Runnable {

    final BlockedListAdapter owner;

    final String userJid;

    BlockUserTask(BlockedListAdapter owner, String userJid) {
        this.owner = owner;
        this.userJid = userJid;
    }

    @Override
    public void run() {
        try {
            MOAConnection.getInstance().AddUserToBlockedList(
                    "default_blocked_list_name_m", userJid);
        } catch (Exception e) {
            e.printStackTrace();
            MOAApp.getMOAContext().showToast(R.string.toast_add_friend_failure);
            owner.dismissProgress();
        }
    }

}
