/*
 * UI-thread Runnable posted by RemoveMemberTask when the delete request returns false. It shows a
 * long toast on the settings activity using the toast_network_error string.
 */
package com.talletia.moa.activity;

import android.widget.Toast;

import com.talletia.moa.R;

class RemoveMemberFailureToast implements Runnable{

    final RemoveMemberTask parent;

    RemoveMemberFailureToast(RemoveMemberTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Toast.makeText(parent.activity, R.string.toast_network_error,
                Toast.LENGTH_LONG).show();
    }
}
