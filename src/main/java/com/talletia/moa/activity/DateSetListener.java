package com.talletia.moa.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Takes the date picked in either picker; the screen's pickerTarget decides which field shows it.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {

	final SysSettingAcountActivity activity;

	DateSetListener(SysSettingAcountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		activity.currentYear = year;
		activity.currentMonth = monthOfYear;
		activity.currentDay = dayOfMonth;
		activity.updatePickedDateText();
	}
}
