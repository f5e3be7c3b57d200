package com.belrazo.binder.calendar;

import com.belrazo.binder.widget.uitableview.view.TableCellDateView;

import java.util.Calendar;

/**
 * After the start date changes, moves the end to one hour past the new start. For example, a start
 * of 14:00 gives an end of 15:00.
 */
class StartDateListener implements TableCellDateView.DateSetListener {
	final ScheduleMeetFragment owner;

	StartDateListener(ScheduleMeetFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onDateSet(int year, int month, int day) {
		// The year, month and day arguments are ignored. The date is read back from startView,
		// which is assumed to hold it already.
		Calendar c = Calendar.getInstance();
		// Set the default end meet date to one hour past the
		// start time.
		c.setTime(owner.startView.getDate());
		c.add(Calendar.HOUR_OF_DAY, 1);
		owner.setEndMillis(c.getTimeInMillis());
		owner.onSetupFinished();
	}
}
