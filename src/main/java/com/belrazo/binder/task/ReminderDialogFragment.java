/*
 * Dialog that lets the user pick a reminder date and time on two pager pages and reports the
 * result through Callback. The constructor takes the layout view holding the pager and tab
 * indicator, the initial time (which may be null) and the callback. setupViews, called from
 * onCreateDialog, inflates the date and time pages, fills both pickers from reminderTime and
 * registers this fragment as their listener, so every picker change is written straight into
 * reminderTime. The Save button hands that Calendar to onReminderSet and Remove calls
 * onReminderRemoved; the dialog dismisses itself whenever the fragment pauses.
 */
package com.belrazo.binder.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.widget.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ReminderDialogFragment extends DialogFragment implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    public interface Callback {

        void onReminderSet(Calendar newTime);

        void onReminderRemoved();
    }

    private final View anchorView;
    private View timeView;
    private View dateView;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private ViewPager pager;
    private TabPageIndicator tabIndicator;
    /**
     * Package-private so ReminderSaveListener can read it; it is the caller's own Calendar object,
     * so picker changes mutate that object in place.
     */
    Calendar reminderTime;
    private SimpleDateFormat timeFormat;
    /**
     * Package-private so the save and remove button listeners can reach it.
     */
    final Callback callback;
    private DateTimePagerAdapter pagerAdapter;
    private AlertDialog dialog;

    public ReminderDialogFragment(View anchorView, Calendar time, Callback cb) {
        this.anchorView = anchorView;
        this.reminderTime = time;
        this.callback = cb;
    }

    private void setupViews() {
        pager = (ViewPager) anchorView.findViewById(R.id.pager);
        tabIndicator = (TabPageIndicator) anchorView.findViewById(R.id.indicator);

        dateView = getActivity().getLayoutInflater()
                .inflate(R.layout.task_reminder_date_view, null);
        datePicker = (DatePicker) dateView.findViewById(R.id.date_picker);

        timeView = getActivity().getLayoutInflater()
                .inflate(R.layout.task_reminder_time_view, null);
        timePicker = (TimePicker) timeView.findViewById(R.id.time_picker);

        pagerAdapter = new DateTimePagerAdapter(dateView, timeView);
        pager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(pager, 0);

        // With no initial time the reminder defaults to now plus 30 minutes; Calendar's lenient
        // rollover handles the overflow, e.g. 10:45 gives minute 75, which becomes 11:15.
        if (this.reminderTime == null) {
            this.reminderTime = new GregorianCalendar();
            this.reminderTime.set(Calendar.MINUTE, this.reminderTime.get(Calendar.MINUTE) + 30);
        }
        // The system 24-hour setting decides both the "HH:mm" or "hh:mm a" pattern and the
        // picker's clock mode, so the two stay consistent.
        if (DateFormat.is24HourFormat(ApplicationDelegate.getContext())) {
            this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            this.timePicker.setIs24HourView(true);
        } else {
            this.timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            this.timePicker.setIs24HourView(false);
        }
        // setup date picker
        this.datePicker.init(this.reminderTime.get(Calendar.YEAR), this.reminderTime.get(Calendar.MONTH),
                this.reminderTime.get(Calendar.DATE), this);
        // Blocking descendant focus keeps the picker's inner text fields from taking focus and so
        // from raising the soft keyboard.
        this.datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // setup time picker
        this.timePicker.setCurrentHour(this.reminderTime.get(Calendar.HOUR_OF_DAY));
        this.timePicker.setCurrentMinute(this.reminderTime.get(Calendar.MINUTE));
        this.timePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        this.timePicker.setOnTimeChangedListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before the dialog is built, because it fills anchorView, which becomes the
        // dialog's content.
        setupViews();
        this.dialog = new AlertDialog.Builder(getActivity(), R.style.MXThemeDialog)
                .setTitle("")
                .setView(anchorView)
                .setPositiveButton(R.string.Save, new ReminderSaveListener(this))
                .setNegativeButton(R.string.Remove, new ReminderRemoveListener(this)).create();
        return this.dialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Sets only year, month (zero-based, as Calendar expects) and day, so the hour and minute
        // already chosen are kept.
        reminderTime.set(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog never survives the fragment going to the
        // background.
        dismiss();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change, so the chosen date is kept.
        reminderTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        reminderTime.set(Calendar.MINUTE, minute);
    }
}
