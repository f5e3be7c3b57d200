/*
 * Watches the schedule screen's contact list and rebuilds the fragment's attendees when an event
 * of type 102 arrives; every other type is ignored.
 */
package com.belrazo.binder.calendar;

import com.belrazo.binder.board.ContactListModel;

import java.util.Observable;
import java.util.Observer;

class ContactsObserver implements Observer {
	final ScheduleMeetFragment owner;

	ContactsObserver(ScheduleMeetFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The notification data must be a ContactListEvent, or this cast throws.
		ContactListModel.ContactListEvent event = (ContactListModel.ContactListEvent) data;
		switch (event.type) {
			case 102:
				owner.refreshAttendees();
				break;
		}
	}
}
