/*
 * Relays a day picked on a CalendarView to MeetListFragment.setDateIfChanged, together with the
 * date it holds, and dismisses its popup only when that call returns true; the month arrives
 * zero-based, as CalendarView delivers it.
 */
package com.belrazo.binder.calendar;

import android.widget.CalendarView;
import android.widget.PopupWindow;

import java.util.Date;

class DateSelectListener implements CalendarView.OnDateChangeListener
{
    final MeetListFragment owner;
    final Date date;
    final PopupWindow popup;

    DateSelectListener(MeetListFragment owner, Date date, PopupWindow popup) {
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
