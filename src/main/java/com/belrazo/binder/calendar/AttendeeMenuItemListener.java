/*
 * Carries the tapped attendee view and its contact into a popup menu callback, passing the chosen
 * item on to ScheduleMeetFragment.onAttendeeMenuItem.
 */
package com.belrazo.binder.calendar;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.contacts.ContactItem;

class AttendeeMenuItemListener implements PopupMenu.OnMenuItemClickListener {
	final View anchorView;
	final ScheduleMeetFragment owner;
	final ContactItem contact;

	AttendeeMenuItemListener(ScheduleMeetFragment owner, View anchorView, ContactItem contact) {
		super();
		this.owner = owner;
		this.anchorView = anchorView;
		this.contact = contact;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		owner.onAttendeeMenuItem(menuItem, anchorView, contact);
		// Returning false reports the click as not consumed.
		return false;
	}
}
