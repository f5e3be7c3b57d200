package com.belrazo.binder.widget.uitableview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.view.TableCellDateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTimePickerDialog;

/**
 * The start and end cells of the meet scheduling form: a tap picks the date, then the time, and
 * each pick reaches the form's listeners and the cell's date.
 */
@RunWith(RobolectricTestRunner.class)
public class TableCellDateViewTest {

    @Test
    public void tapPicksDateThenTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TableCellDateView start = new TableCellDateView(activity, new IndexPath(0, 2, 0, 3, 2));
        List<String> picks = new ArrayList<>();
        start.setOnDateSetListener((year, month, day) -> picks.add("date " + year + "-" + month + "-" + day));
        start.setOnTimeSetListener((hour, minute) -> picks.add("time " + hour + ":" + minute));

        start.performClick();
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        assertNotNull(dateDialog);
        dateDialog.updateDate(2027, 2, 4);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        TimePickerDialog timeDialog = (TimePickerDialog) ShadowTimePickerDialog.getLatestDialog();
        assertNotNull(timeDialog);
        timeDialog.updateTime(14, 30);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("date 2027-2-4", "time 14:30"), picks);
        Calendar c = Calendar.getInstance();
        c.setTime(start.getDate());
        assertEquals(2027, c.get(Calendar.YEAR));
        assertEquals(2, c.get(Calendar.MONTH));
        assertEquals(4, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
    }
}
