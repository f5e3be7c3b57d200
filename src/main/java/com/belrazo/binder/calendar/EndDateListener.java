package com.belrazo.binder.calendar;

import com.belrazo.binder.widget.uitableview.view.TableCellDateView;

import java.util.Calendar;

/**
 * After the end date changes, moves the start to one hour before it. For example, an end of 15:00
 * gives a start of 14:00.
 */
class EndDateListener implements TableCellDateView.DateSetListener {
	final ScheduleMeetFragment owner;

	EndDateListener(ScheduleMeetFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onDateSet(int year, int month, int day) {
		// Move the start of the meet to one hour before
		// the new end of the meet.
		Calendar c = Calendar.getInstance();
		c.setTime(owner.endView.getDate());
		c.add(Calendar.HOUR_OF_DAY, -1);
		owner.setStartMillis(c.getTimeInMillis());
	}
}
