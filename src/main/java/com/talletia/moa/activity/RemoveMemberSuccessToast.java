/*
 * UI-thread Runnable posted by RemoveMemberTask after a successful removal. It removes the member
 * at the task's position from the adapter and then shows a long success toast.
 */
package com.talletia.moa.activity;

import android.widget.Toast;

import com.talletia.moa.R;

class RemoveMemberSuccessToast implements Runnable {

    final RemoveMemberTask parent;

    RemoveMemberSuccessToast(RemoveMemberTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // The adapter item is removed here, on the UI thread, after the background steps have
        // finished reading it.
        parent.activity.memberAdapter.removeItem(parent.position);
        Toast.makeText(parent.activity,
                R.string.toast_remove_success, Toast.LENGTH_LONG).show();

    }
}
