/*
 * Stores a picked date in the activity's begin-date fields when the picker was opened for the
 * begin control, and in its current-date fields otherwise, then refreshes the matching text.
 */
package com.talletia.moa.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.talletia.moa.R;

class  CalendarDateSetListener implements DatePickerDialog.OnDateSetListener{

	final SysSettingAcountActivity activity;
	
	public void onDateSet(DatePicker view, int year, int month, int day) {
		if ( activity. pickerTarget == R.id.calender_begin) {
			activity. beginYear = year;
			// DatePicker reports month as zero-based, so 0 means January.
			activity.beginMonth = month;
			activity. beginDay = day;
			activity.updateBeginDateText();
		} else {
			activity. currentYear = year;
			activity. currentMonth = month;
			activity. currentDay = day;
			activity.updatePickedDateText();
		}
	}

	CalendarDateSetListener (SysSettingAcountActivity activity){
		this.activity = activity;
	}
	
}
