/*
 * Listens for taps on the update dialog's OK button and finishes the owning fragment's activity
 * through ActivityUtils.finishStackActivity.
 */
package com.belrazo.binder.landingpage;

import android.view.View;

import com.belrazo.binder.util.ActivityUtils;

/**
 * Listener of 'OK' button click.
 */
class OkClickListener implements View.OnClickListener {

    final UpdateDialogFragment owner;

    OkClickListener(UpdateDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ActivityUtils.finishStackActivity(owner.getActivity());
    }
}
