/*
 * Adds the given JID to the connection's blocked list, which has a fixed name. A failure shows a
 * toast, and the activity's progress dialog is closed after either outcome.
 */
package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.service.MOAConnection;

class CompanyDetailBlockTask implements Runnable {
    final CompanyDetailActivity activity;

    final String jid;
    CompanyDetailBlockTask(CompanyDetailActivity activity, String jid) {
        this.activity = activity;
        this.jid = jid;
    }
    @Override
    public void run() {
        try {
            MOAConnection.getInstance().AddUserToBlockedList("default_blocked_list_name_m",
                    jid);
        } catch (Exception e) {
            e.printStackTrace();
            MOAApp.getMOAContext().showToast(R.string.toast_add_friend_failure);
        } finally {
            // This runs in finally, so the dialog closes on success and on failure alike.
            // progressDialog is dereferenced without a null check, so it must exist before this
            // task runs.
            if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        }
    }
}
