package com.belrazo.binder.calendar;

import com.belrazo.binder.widget.uitableview.view.TableCellDateView;

import java.util.Calendar;

/**
 * Same as StartDateListener: a new start time pushes the end to the start plus one hour. It does
 * not call onSetupFinished.
 */
class StartTimeListener implements TableCellDateView.TimeSetListener {
	final ScheduleMeetFragment owner;

	StartTimeListener(ScheduleMeetFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onTimeSet(int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		// Set the default end meet date to one hour past the
		// start time.
		c.setTime(owner.startView.getDate());
		c.add(Calendar.HOUR_OF_DAY, 1);
		owner.setEndMillis(c.getTimeInMillis());
	}
}
