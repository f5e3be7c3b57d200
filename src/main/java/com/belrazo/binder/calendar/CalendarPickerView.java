/*
 * Wraps an Android CalendarView in a FrameLayout, giving it a framed background and hiding week
 * numbers, with a size and placement that depend on the device type.
 */
package com.belrazo.binder.calendar;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import com.belrazo.binder.util.UiUtils;

import java.io.Serializable;

public class CalendarPickerView extends FrameLayout {
	private CalendarView calendar;
	
	public CalendarPickerView(Context context) {
		super(context);
		
		calendar = new CalendarView(context);
		calendar.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
		calendar.setShowWeekNumber(false);
		// On phones the calendar fills the width, is 480 pixels tall and sits at the bottom. Other
		// devices use the default frame layout parameters.
		if (UiUtils.isPhone(context)) {
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 480);
			params.gravity = android.view.Gravity.BOTTOM;
			super.addView(calendar, params);
		} else {
			super.addView(calendar);
		}
	}
	
	public CalendarView getCalendar() {
		return calendar;
	}
	
	/**
	 * A plain serializable triple of year, month and day.
	 */
	public static class DateSelection implements Serializable {
		public int year;
		public int month;
		public int day;
	}
}
