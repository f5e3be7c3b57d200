/*
 * Closes the progress HUD and shows a short Saved successfully toast. As a Runnable it can be
 * posted to run later on a chosen thread.
 */
package com.belrazo.binder.livemeet;

import com.belrazo.binder.R;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.util.ActivityUtils;

class SavedToastRunnable implements Runnable {
    final AbsLiveSharingFragment owner;

    SavedToastRunnable(AbsLiveSharingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        com.belrazo.binder.widget.ProgressHud.dismiss();
        ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.Saved_successfully);
    }
}
