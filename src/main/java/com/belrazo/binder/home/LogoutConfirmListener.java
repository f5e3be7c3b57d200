package com.belrazo.binder.home;

import android.content.DialogInterface;

/**
 * The logout confirm button calls showSignOutProgress on the activity.
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener {

    final HomeActivity activity;

    LogoutConfirmListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showSignOutProgress();
    }
}
