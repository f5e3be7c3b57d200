/*
 * Shows a retained date picker dialog seeded from a given Calendar, or from today when none is
 * given, and reports the outcome through DatePickerListener. The positive button runs
 * DatePositiveClickListener, which reads year, month and day back from the datePicker field. The
 * negative button runs DateNegativeClickListener, which calls onCancelled. Both helpers read the
 * package-visible listener and datePicker fields directly, so datePicker is set only once
 * onCreateDialog has run.
 */
package com.belrazo.binder.task;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.belrazo.binder.R;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Calendar calendar;
    DatePicker datePicker;
    DatePickerListener listener;

    public interface DatePickerListener {
        void onDatePicked(int year, int month, int day);

        void onCancelled();
    }

    public DatePickerFragment() {
    }

    public DatePickerFragment(Calendar calendar, DatePickerListener listener) {
        this.calendar = calendar;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retaining the instance keeps calendar and listener across configuration changes, which
        // recreation through the no-argument constructor would otherwise lose.
        super.setRetainInstance(true);
        // Use the current date as the default date in the picker
        if (calendar == null) {
            calendar = Calendar.getInstance(Locale.getDefault());
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so January is 0.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), R.style.MXThemeDialog, null, year, month, day);
        datePicker = dateDialog.getDatePicker();

        datePicker.getCalendarView().setFirstDayOfWeek(calendar.getFirstDayOfWeek());
        dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Save),
                new DatePositiveClickListener(this));
        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.Remove),
                new DateNegativeClickListener(this));
        return dateDialog;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Store the date chosen by the user
        calendar.set(year, month, day);
    }
}
