package com.belrazo.binder.widget.uitableview.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.belrazo.binder.R;
import com.belrazo.binder.widget.uitableview.model.IndexPath;

import java.util.Calendar;
import java.util.Date;

/**
 * A titled date and time. A click picks the date, then the time; each pick updates the cell and
 * tells its listener.
 */
public class TableCellDateView extends TableCellTextView implements View.OnClickListener {

    public interface DateSetListener {
        void onDateSet(int year, int month, int day);
    }

    public interface TimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    private final Calendar calendar = Calendar.getInstance();
    private DateSetListener dateSetListener;
    private TimeSetListener timeSetListener;

    public TableCellDateView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        setOnClickListener(this);
        updateText();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_text_horizontal;
    }

    public void setOnDateSetListener(DateSetListener listener) {
        this.dateSetListener = listener;
    }

    public void setOnTimeSetListener(TimeSetListener listener) {
        this.timeSetListener = listener;
    }

    public Date getDate() {
        return calendar.getTime();
    }

    public void setTimeInMillis(long millis) {
        calendar.setTimeInMillis(millis);
        updateText();
    }

    private void updateText() {
        Context context = getContext();
        setSubtitle(DateFormat.getMediumDateFormat(context).format(calendar.getTime()) + " "
                + DateFormat.getTimeFormat(context).format(calendar.getTime()));
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(year, month, day);
                updateText();
                if (dateSetListener != null) {
                    dateSetListener.onDateSet(year, month, day);
                }
                pickTime();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime() {
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                updateText();
                if (timeSetListener != null) {
                    timeSetListener.onTimeSet(hourOfDay, minute);
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext())).show();
    }
}
