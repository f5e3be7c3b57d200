/*
 * Runnable that reports a started live share's id to the forwarder's listener when run.
 */
package com.belrazo.binder.board;

import android.util.Log;

class LiveShareStartedNotifier
        implements Runnable {
    final SessionEventForwarder owner;
    final String liveShareId;

    LiveShareStartedNotifier(SessionEventForwarder owner, String liveShareId) {
        this.owner = owner;
        this.liveShareId = liveShareId;
    }
    @Override
    public void run() {
        // Logs the listener before the null check, so a skipped callback still leaves a debug line
        // that shows a null listener.
        Log.d("onLiveShareStarted", "doing callback=" + this.owner.listener);
        if (this.owner.listener != null) {
            this.owner.listener.onLiveShareStarted(this.liveShareId);
        }
    }
}
