/*
 * Removes userId from the block list named "default_blocked_list_name_m" through the shared
 * MOAConnection. Any exception is printed and reported with the remove-failure toast, and closes
 * the activity's progress dialog if it is still open.
 */
package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.service.MOAConnection;

class RemoveBlockedUserTask implements Runnable {
    private final PersonalDetailActivity activity;
    private final String userId;

    RemoveBlockedUserTask(PersonalDetailActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            MOAConnection.getInstance().removeUserFromBlockList("default_blocked_list_name_m", userId);
        } catch (Exception e) {
            e.printStackTrace();
            MOAApp.getMOAContext().showToast(R.string.toast_remove_friend_failure);
            // isShowing keeps dismiss from running on a dialog that is already closed.
            if (activity.pd.isShowing()) {
                activity.pd.dismiss();
            }
        }
    }
}
