/*
 * Timer task that calls notifySelectedDay on its manager each time the timer fires, on the timer's
 * thread.
 */
package com.belrazo.binder.calendar;

import java.util.TimerTask;

class RefreshTask extends TimerTask
{
    private final MeetDateManager outer;

    RefreshTask(MeetDateManager outer)
    {
        this.outer=outer;
    }

    @Override
    public void run()
    {
        outer.notifySelectedDay();
    }
}
