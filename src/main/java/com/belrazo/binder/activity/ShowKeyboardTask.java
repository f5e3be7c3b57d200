/*
 * Runnable that opens the soft keyboard for the input dialog's edit field; onCreateDialog posts it
 * with a 200 ms delay.
 */
package com.belrazo.binder.activity;

import com.belrazo.binder.util.ActivityUtils;

class ShowKeyboardTask implements Runnable {
    final BaseStackActivity activity;

    ShowKeyboardTask(BaseStackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ActivityUtils.showKeyboard(activity, activity.mDlgEdit);
    }
}
