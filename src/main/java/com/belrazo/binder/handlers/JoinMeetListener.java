/*
 * Callback that joinMeetDirectly passes to joinCallById. On a successful join it opens the live
 * meet screen with the context it was built with. A failed join does nothing.
 */
package com.belrazo.binder.handlers;

import android.content.Context;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.livemeet.MeetManager;

final class JoinMeetListener implements MeetManager.MeetJoinListener{

    final Context context;

    JoinMeetListener(Context context) {
        this.context = context;
    }
    @Override
    public void onMeetJoined(String sessionID, BoardBase2 board) {
        LiveMeetActivity.joinLiveMeet(context);
    }

    @Override
    public void onMeetJoinFailed() {

    }
}
