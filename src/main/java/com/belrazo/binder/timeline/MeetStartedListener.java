/*
 * Starts the live meeting screen from the adapter's context whenever a meeting start is reported;
 * the session key and board passed in are not used.
 */
package com.belrazo.binder.timeline;

import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.board.BoardBase2;

class MeetStartedListener implements MeetManager.MeetStartListener {
    final TimelineAdapter adapter;

    MeetStartedListener(TimelineAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onMeetStarted(String sessionKey, BoardBase2 board) {
        LiveMeetActivity.startLiveMeet(this.adapter.getContext());
    }
}
