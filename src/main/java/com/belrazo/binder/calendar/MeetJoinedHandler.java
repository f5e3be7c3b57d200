/*
 * After a successful meet join, opens the live meet screen from the owning fragment's activity;
 * the meet id and board are not read, and a failed join does nothing.
 */
package com.belrazo.binder.calendar;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.livemeet.MeetManager;

class MeetJoinedHandler implements MeetManager.MeetJoinListener
{
    final MeetListFragment owner;

    MeetJoinedHandler(MeetListFragment owner) {
        this.owner = owner;
    }

    public void onMeetJoined(String meetId, BoardBase2 board) {
        LiveMeetActivity.joinLiveMeet(this.owner.getActivity());
    }

    public void onMeetJoinFailed() {
    }
}
