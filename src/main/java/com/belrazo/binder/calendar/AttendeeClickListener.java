/*
 * Forwards each click on an attendee view to its owning ScheduleMeetFragment's onAttendeeClick.
 */
package com.belrazo.binder.calendar;

import android.view.View;

class AttendeeClickListener implements View.OnClickListener {
	final ScheduleMeetFragment owner;

	AttendeeClickListener(ScheduleMeetFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.onAttendeeClick(view);
	}
}
