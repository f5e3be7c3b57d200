/*
 * Orders date strings by parsing both with the owning MeetDateManager's yyyy-MM-dd format and
 * comparing the resulting dates.
 */
package com.belrazo.binder.calendar;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

class DateStringComparator implements Comparator
{
    private final MeetDateManager outer;

    DateStringComparator(MeetDateManager outer)
    {
        this.outer=outer;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        return this.compareDates((String)o1, (String)o2);
    }

    public int compareDates(String s1, String s2)
    {
        Date d1= null;
        // If either string fails to parse, the pair falls through and compares as equal.
        try {
            d1 = outer.dateFormat.parse(s1);
            Date d2 = outer.dateFormat.parse(s2);
            return d1.compareTo(d2);
        } catch (ParseException e) {
        }

        return 0;
    }
}
