/*
 * Runnable that MeetDateManager.notifySelectedDay posts to its Handler; when run, it tells the
 * selected day's adapter, if there is one, to redraw its rows.
 */
package com.belrazo.binder.calendar;

class AdapterNotifier implements Runnable
{
    private final MeetDateManager outer;
    final MeetListAdapter adapter;

    AdapterNotifier(MeetDateManager outer, MeetListAdapter adapter)
    {
        this.outer=outer;
        this.adapter=adapter;
    }

    @Override
    public void run()
    {
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }
}
