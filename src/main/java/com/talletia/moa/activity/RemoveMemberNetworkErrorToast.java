/*
 * UI-thread Runnable posted by RemoveMemberTask when no network is available before the removal
 * request. It shows a long network-error toast on the settings activity.
 */
package com.talletia.moa.activity;

import android.widget.Toast;

import com.talletia.moa.R;

class RemoveMemberNetworkErrorToast implements Runnable {

    final RemoveMemberTask parent;

    RemoveMemberNetworkErrorToast(RemoveMemberTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Toast.makeText(parent.activity, R.string.toast_network_error,
                Toast.LENGTH_LONG).show();
    }
}
