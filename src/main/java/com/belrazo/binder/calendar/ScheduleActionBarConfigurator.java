/*
 * Sets the schedule screen's action bar: a Meet title, a Cancel text button on the left and a
 * Schedule text button on the right in the orange brand color. It keeps a reference to the owning
 * fragment but reads nothing from it.
 */
package com.belrazo.binder.calendar;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ScheduleActionBarConfigurator implements ActionBarConfigurer {
	final ScheduleMeetFragment owner;

	ScheduleActionBarConfigurator(ScheduleMeetFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void configure(ActionBarView actionbarView) {
		actionbarView.setTitle(R.string.Meet);
		actionbarView.setLeftButtonText(R.string.Cancel);
		actionbarView.setRightButtonTextColor(ApplicationDelegate.getColor(R.color.belrazo_orange));
		actionbarView.setRightButtonText(R.string.Schedule);
	}
}
