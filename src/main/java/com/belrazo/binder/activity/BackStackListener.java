/*
 * Forwards every fragment back stack change to the owning activity's onSystemBackStackChanged
 * hook, which is empty unless a subclass overrides it.
 */
package com.belrazo.binder.activity;

import android.support.v4.app.FragmentManager;

/**
 * The back stack changed listener
 *
 */
class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    final BaseStackActivity activity;
    BackStackListener(BaseStackActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onBackStackChanged() {
        activity.onSystemBackStackChanged();
    }
}
