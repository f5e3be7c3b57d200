/*
 * When a meet starts, opens the live meet screen through LiveMeetActivity.startLiveMeet from the
 * owning fragment's activity; the meet id and board passed in are not read.
 */
package com.belrazo.binder.calendar;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.livemeet.MeetManager;

class MeetStartedHandler implements MeetManager.MeetStartListener
{
    final MeetListFragment owner;

    MeetStartedHandler(MeetListFragment owner) {
        this.owner = owner;
    }

    public void onMeetStarted(String meetId, BoardBase2 board) {
        LiveMeetActivity.startLiveMeet(this.owner.getActivity());
    }
}
