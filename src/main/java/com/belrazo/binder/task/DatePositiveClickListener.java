/*
 * Handles the date dialog's Save button by passing the picker's current year, zero-based month and
 * day to the fragment's listener, skipping the call while either listener or picker is null.
 */
package com.belrazo.binder.task;

import android.content.DialogInterface;

class DatePositiveClickListener implements DialogInterface.OnClickListener {
    final DatePickerFragment fragment;

    DatePositiveClickListener(DatePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.fragment.listener != null && this.fragment.datePicker != null) {
            this.fragment.listener.onDatePicked(
                    this.fragment.datePicker.getYear(),
                    this.fragment.datePicker.getMonth(),
                    this.fragment.datePicker.getDayOfMonth());
        }
    }
}
