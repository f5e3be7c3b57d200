/*
 * Refreshes the fragment's adapter first, then calls ProgressHud.dismissAndRestoreOrientation to
 * close the progress display.
 */
package com.belrazo.binder.calendar;

import com.belrazo.binder.widget.ProgressHud;

class MeetCleanupTask implements Runnable
{
    final MeetListFragment owner;

    MeetCleanupTask(MeetListFragment owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.refreshAdapter();
        ProgressHud.dismissAndRestoreOrientation();
    }
}
