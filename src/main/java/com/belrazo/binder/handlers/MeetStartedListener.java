/*
 * Callback that meetScheduleDirectly uses when the owner starts an unstarted trial meet. Once the
 * meet starts, it opens the live meet screen in start mode.
 */
package com.belrazo.binder.handlers;

import android.content.Context;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.livemeet.MeetManager;

final class MeetStartedListener implements MeetManager.MeetStartListener {

    final Context context;

    MeetStartedListener(Context context) {
        this.context = context;
    }

    @Override
    public void onMeetStarted(String sessionID, BoardBase2 board) {
        LiveMeetActivity.startLiveMeet(context);
    }
}
