/*
 * Join callback for the fragment's Join button. A successful join opens the live meet screen from
 * the fragment's activity, and a failed join does nothing.
 */
package com.belrazo.binder.calendar;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.livemeet.MeetManager;

class MeetJoinCallback implements MeetManager.MeetJoinListener {

    final MeetInfoFragment fragment;

    MeetJoinCallback(final MeetInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMeetJoined(String iid, BoardBase2 binder) {
        LiveMeetActivity.joinLiveMeet(fragment.getActivity());
    }

    @Override
    public void onMeetJoinFailed() {
    }
}
