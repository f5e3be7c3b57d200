/*
 * Handles the date dialog's negative button, which DatePickerFragment labels Remove, by telling
 * the fragment's listener the pick was cancelled; with no listener it does nothing.
 */
package com.belrazo.binder.task;

import android.content.DialogInterface;

class DateNegativeClickListener implements DialogInterface.OnClickListener {
    final DatePickerFragment fragment;

    DateNegativeClickListener(DatePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.fragment.listener != null) {
            this.fragment.listener.onCancelled();
        }
    }
}
