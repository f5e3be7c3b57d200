/*
 * Removes the given JID from the fixed-name blocked list on the shared connection and shows a
 * removal-failure toast when that throws.
 */
package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.service.MOAConnection;

class CompanyDetailUnblockTask implements Runnable {
    final CompanyDetailActivity activity;

    final String jid;
    CompanyDetailUnblockTask(CompanyDetailActivity activity, String jid) {
        this.activity = activity;
        this.jid = jid;
    }
    @Override
    public void run() {
        try {
            MOAConnection.getInstance().removeUserFromBlockList(
                    "default_blocked_list_name_m", jid);
        } catch (Exception e) {
            e.printStackTrace();
            MOAApp.getMOAContext().showToast(R.string.toast_remove_friend_failure);
        } finally {
            // This is in finally, so the progress dialog closes whether or not the removal failed.
            // It is dereferenced without a null check.
            if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        }
    }
}
