/*
 * Runnable that tells the forwarder's listener the session ended.
 */
package com.belrazo.binder.board;

import android.util.Log;

class SessionEndedNotifier
        implements Runnable {
    final SessionEventForwarder owner;

    SessionEndedNotifier(SessionEventForwarder owner)
    {
        this.owner = owner;
    }
    @Override
    public void run() {
        // Logs the listener first, so the debug output shows a null listener even when the
        // callback is skipped.
        Log.d("onSessionEnded", "doing callback=" + this.owner.listener);
        if (this.owner.listener != null) {
            this.owner.listener.onSessionEnded();
        }
    }
}
