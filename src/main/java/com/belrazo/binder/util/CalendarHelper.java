package com.belrazo.binder.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Puts meets in the device calendar, each marked by its location text (the meet's link), so it
 * can be found and removed again.
 */
public class CalendarHelper {

    /** The first calendar of the device, or -1 when there is none or it cannot be read. */
    static long firstCalendarId(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Logger.logError("CalendarHelper", "no calendar: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /** Adds the event; returns its id, or -1 when it could not be added. */
    public static long saveEvent(Context context, long start, long end, String title, String description,
            String location) {
        long calendarId = firstCalendarId(context);
        if (calendarId < 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        try {
            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
        } catch (RuntimeException e) {
            Logger.logError("CalendarHelper", "event not saved: " + e.getMessage());
            return -1;
        }
    }

    /** The id of the event at this location, or -1. */
    public static long findEventId(Context context, String location) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID}, CalendarContract.Events.EVENT_LOCATION + "=?",
                    new String[]{location}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Logger.logError("CalendarHelper", "calendar not readable: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /** Removes the events at this location; returns how many were removed. */
    public static int deleteEventByLocation(Context context, String location) {
        ContentResolver resolver = context.getContentResolver();
        try {
            return resolver.delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.EVENT_LOCATION + "=?",
                    new String[]{location});
        } catch (RuntimeException e) {
            Logger.logError("CalendarHelper", "events not removed: " + e.getMessage());
            return 0;
        }
    }
}
