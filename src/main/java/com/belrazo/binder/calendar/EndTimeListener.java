/*
 * Registered as the time listener on the end cell of ScheduleMeetFragment; onTimeSet leaves the
 * start, end and model unchanged.
 */
package com.belrazo.binder.calendar;

import com.belrazo.binder.widget.uitableview.view.TableCellDateView;

class EndTimeListener implements TableCellDateView.TimeSetListener {
	final ScheduleMeetFragment owner;

	EndTimeListener(ScheduleMeetFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onTimeSet(int hourOfDay, int minute) {

	}
}
