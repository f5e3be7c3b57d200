/*
 * Keeps one MeetListAdapter per calendar day, keyed by yyyy-MM-dd strings, along with a list of
 * day keys that sortDates orders through DateStringComparator. addMeetToView and addMeet file each
 * meeting under the day of its start time, and removeMeet looks for it under the expected day
 * first and then under the others. The selected day drives navigation: findAdapter,
 * getPreviousAdapter and getNextAdapter move it through selectDate, which reports each change to a
 * DateRangeListener. A timer started in the constructor calls notifySelectedDay every five
 * minutes, and that method posts a redraw of the selected day's adapter to the Handler.
 */
package com.belrazo.binder.calendar;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.board.BoardItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.lang3.time.DateUtils;

class MeetDateManager
{
    private Timer refreshTimer;
    /**
     * Maps day keys to adapters. A key can be in dates without an entry here, because findAdapter
     * adds keys only to the list.
     */
    private Map<String,MeetListAdapter> adapters;
    private String selectedDate;
    private Comparator<String> dateComparator;
    /**
     * Package-private so that DateStringComparator can parse keys with the same pattern.
     */
    SimpleDateFormat dateFormat;
    private List<String> dates;
    private Handler handler;
    private View.OnClickListener clickListener;

    private DateRangeListener dateRangeListener;
    
    interface DateRangeListener {
    	void onDateRangeChanged(Date previous, Date current);
    }

    public MeetDateManager()
    {
        dateComparator=new DateStringComparator(this);
        adapters=new HashMap<String,MeetListAdapter>();
        dateFormat=new SimpleDateFormat("yyyy-MM-dd");
        dates=new ArrayList<String>();
        // The Handler is bound to the thread that builds this manager. Timer tasks run on the
        // timer's own thread, so redraws are posted here rather than run directly.
        handler=new Handler();

        this.startRefresh();
    }

    public void startRefresh()
    {
        // Does nothing while a timer is already running. stopRefresh clears the field, which lets
        // this schedule a new timer. The first run also waits one full period.
        if(refreshTimer==null) {
            refreshTimer = new Timer();
            // refresh every 5 minutes
            refreshTimer.scheduleAtFixedRate(
                new RefreshTask(this),
                300000L,
                300000L
            );
        }
    }

    final void notifySelectedDay()
    {
        if(TextUtils.isEmpty(selectedDate))
            return;

        if(adapters==null) return;

        Date date = null;
        try {
            date = dateFormat.parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date today = new Date();
        if(date==null) return;

        // The parsed key is midnight, so today's key would fail the after test; isSameDay keeps
        // it. Keys for earlier days return here without a redraw.
        if(!DateUtils.isSameDay(date, today) && !date.after(today))
            return;

        MeetListAdapter adapter=adapters.get(selectedDate);
        // The adapter may be null for a day with no filed meetings. AdapterNotifier checks for
        // that.
        handler.post(new AdapterNotifier(this, adapter));
    }

    public void stopRefresh()
    {
        // Expects a running timer, because refreshTimer is used without a null check.
        refreshTimer.cancel();
        refreshTimer.purge();
        refreshTimer=null;
    }

    public void setDateRangeListener(DateRangeListener listener) {
    	dateRangeListener = listener;
    }

    public void setClickListener(View.OnClickListener onClickListener)
    {
        this.clickListener=onClickListener;
    }

    /**
     * Falls back to the current date when nothing is selected or the key does not parse.
     */
    public Date getSelectedDate() {
    	if (selectedDate == null) {
    		return new Date();
    	}
    	
    	try {
			return dateFormat.parse(selectedDate);
		} catch (java.text.ParseException e) {
			return new Date();
		}
    }
    
    public void selectDate(String s)
    {
        // The stored selection changes only when a listener is registered and both keys parse.
        // Assigning after both parses means a parse failure leaves it unchanged.
        if(!TextUtils.equals(selectedDate, s)) {
			if (dateRangeListener != null) {
				try {
					Date previous = TextUtils.isEmpty(selectedDate)? null : dateFormat.parse(selectedDate);
					Date current = TextUtils.isEmpty(s)? null : dateFormat.parse(s);
					selectedDate = s;
					dateRangeListener.onDateRangeChanged(previous, current);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
    }

    public void addMeetToView(ListView listView, BoardItem meet, boolean sort)
    {
        if(meet==null)
            return;

        // A start time of 0 falls back to getActualStartTime as the timestamp, the same rule used
        // by MeetListAdapter and MeetTimeComparator.
        long meetTime = meet.getSessionStartTime();
        if (meetTime == 0) {
        	meetTime = meet.getActualStartTime();
        }
        
        Date meetDate=new Date(meetTime);
        // The key is the day in the format's default time zone.
        String key=dateFormat.format(meetDate);
        MeetListAdapter adapter=adapters.get(key);
        if(adapter==null)
        {
            adapter=new MeetListAdapter(ApplicationDelegate.getContext(), clickListener);
            // A new adapter is attached to the list only when its day is the selected one.
            if(listView!=null) {
                if(TextUtils.equals(key, selectedDate)) {
                    listView.setAdapter(adapter);
                }
            }

            adapters.put(key, adapter);
            // The new key is appended at the end, so order is restored only when sort is true.
            // Otherwise the caller must call sortDates later.
            dates.add(key);

            if(sort)
                this.sortDates();
        }

        adapter.add(meet);
        if(sort)
            adapter.sortMeets();

        if(adapter!=null && sort) {
            // Only the selected day's list is redrawn, since it is the one on screen.
            if(TextUtils.equals(key, selectedDate))
                adapter.notifyDataSetChanged();
        }
    }

    public void addMeet(BoardItem meet)
    {
        if(meet==null || dates==null)
            return;

        // Removing the meet first means one whose start time changed is not listed under two days.
        this.removeMeet(meet);

        this.addMeetToView(null, meet, true);
    }

    public boolean removeMeet(BoardItem meet)
    {
       if(meet==null)
           return false;

        // Unlike addMeetToView, a start time of 0 gets no fallback here. Such meets are usually
        // found by the scan over the other days.
        long meetTime = meet.getSessionStartTime();
        Date meetDate=new Date(meetTime);
        String key=dateFormat.format(meetDate);
        MeetListAdapter adapter=adapters.get(key);
        boolean removed=this.removeMatching(adapter, meet);
        if(!removed) {
            // Scans every other day, in list order, for a meet that is not under its current day
            // key. The scan stops at the first match.
            Iterator<String> it=dates.iterator();
            while(it.hasNext()) {
                String otherKey=it.next();
                if(TextUtils.equals(otherKey, key))
                    continue;

                adapter=adapters.get(otherKey);
                if(adapter==null)
                    continue;

                removed=this.removeMatching(adapter, meet);
                if(removed)
                    break;
            }
        }

        // After a match, adapter is the one the meet was removed from. The list is redrawn only if
        // that adapter belongs to the selected day.
        if(removed && adapter==adapters.get(selectedDate))
            adapter.notifyDataSetChanged();

       return removed;
    }
    
    private boolean removeMatching(MeetListAdapter adapter, BoardItem meet)
    {
        if(adapter==null)
            return false;

        int count=adapter.getCount();

        for(int i=0; i<count; i++)
        {
            BoardItem item=adapter.getItem(i);
            if(item==null)
                continue;

            // Matches by isSameBoard and removes only the first hit. Returning right away keeps
            // the loop count valid after the removal.
            if(item.isSameBoard(meet))
            {
                adapter.remove(item);
                return true;
            }
        }

        return false;
    }

    public void sortDates()
    {
        // Sorts the day keys and also re-sorts the meets inside every adapter.
        Collections.sort(dates, dateComparator);

        Iterator<MeetListAdapter> it=adapters.values().iterator();
        while(it.hasNext())
        {
            it.next().sortMeets();
        }
    }

    public MeetListAdapter getAdapterForDate(Date date)
    {
        String key = dateFormat.format(date);

        return findAdapter(key);
    }

    /**
     * Puts the key into dates even when the day has no adapter, and selects it either way. The
     * result can therefore be null while the selection has still moved.
     */
    private MeetListAdapter findAdapter(String key)
    {
        if(TextUtils.isEmpty(key))
            return null;

        MeetListAdapter adapter=adapters.get(key);
        if(adapter==null)
        {
            if(!dates.contains(key))
            {
                dates.add(key);
                this.sortDates();
            }
        }

        this.selectDate(key);

        return adapter;
    }

    public MeetListAdapter getTodayAdapter()
    {
        Date date=new Date();
        String key=dateFormat.format(date);
        MeetListAdapter adapter=this.findAdapter(key);
        // findAdapter has already added today's key to dates and selected it, so only the map
        // entry is created here.
        if(adapter==null) {
            adapter = new MeetListAdapter(ApplicationDelegate.getContext(), clickListener);
            adapters.put(key, adapter);
        }
        return adapter;
    }

    public MeetListAdapter getPreviousAdapter()
    {
        if(TextUtils.isEmpty(selectedDate))
            return null;

        MeetListAdapter adapter=null;

        // Walks back to the nearest earlier day that has an adapter, skipping keys without one.
        // For example, with dates d1, d2, d3 and d3 selected, a d2 with no adapter is skipped and
        // d1 is selected. Returns null and keeps the selection when there is no such day.
        int selected=dates.indexOf(selectedDate);
        if(selected>0)
        {
            for(int i=selected-1; i>=0; i--)
            {
                String pre=dates.get(i);
                adapter=adapters.get(pre);
                if(adapter!=null)
                {
                    this.selectDate(pre);
                    break;
                }
            }
        }

        return adapter;
    }

    public MeetListAdapter getNextAdapter()
    {
        if(TextUtils.isEmpty(selectedDate))
            return null;

        MeetListAdapter correct=null;

        int selected=dates.indexOf(selectedDate);
        // There is no next day when the selection is missing from dates or is the last key.
        if(selected<0 || selected==(dates.size()-1))
            return null;

        for(int i=selected+1; i<dates.size(); i++)
        {
            String next= dates.get(i);
            MeetListAdapter adapter= adapters.get(next);
            if(adapter!=null)
            {
                correct=adapter;
                this.selectDate(next);
                break;
            }
        }

        return correct;
    }
}
