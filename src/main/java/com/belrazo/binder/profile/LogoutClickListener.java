/*
 * Positive button of the logout dialog: it tells the settings fragment to log out if that fragment
 * exists, finishes the stack activity, and posts Event 104 through SharedInstances.
 */
package com.belrazo.binder.profile;

import android.content.DialogInterface;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity outerActivity;

    LogoutClickListener(SettingsActivity activity) {
        this.outerActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.outerActivity.settingsFragment != null) {
            this.outerActivity.settingsFragment.onLogout();
        }

        ActivityUtils.finishStackActivity(this.outerActivity);
        Event ev = new Event(104);
        SharedInstances.getSharedInstance().post(ev);
    }

}
