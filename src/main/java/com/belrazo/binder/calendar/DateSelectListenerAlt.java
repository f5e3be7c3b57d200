/*
 * Same relay as the other date listener: the picked year, zero-based month and day go with the
 * held date to MeetListFragment.setDateIfChanged, and the popup closes only when that call returns
 * true.
 */
package com.belrazo.binder.calendar;

import android.widget.CalendarView;
import android.widget.PopupWindow;

import java.util.Date;

class DateSelectListenerAlt implements CalendarView.OnDateChangeListener
{
    final MeetListFragment owner;
    final Date date;
    final PopupWindow popup;

    DateSelectListenerAlt(MeetListFragment owner, Date date, PopupWindow popup) {
        this.owner = owner;
        this.date = date;
        this.popup = popup;
    }

    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        if(this.owner.setDateIfChanged(year, month, dayOfMonth, this.date)) {
            this.popup.dismiss();
        }

    }
}
