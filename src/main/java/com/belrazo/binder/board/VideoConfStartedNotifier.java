/*
 * Runnable that carries a started video conference's id, name, start time and URL. When run, it
 * passes all four, in that order, to the forwarder's listener.
 */
package com.belrazo.binder.board;

class VideoConfStartedNotifier implements Runnable {
    final SessionEventForwarder owner;
    final String confId;
    final String confName;
    final long startTime;
    final String confUrl;

    VideoConfStartedNotifier(SessionEventForwarder owner, String confId, String confName, long startTime,
                                    String confUrl) {
        this.owner = owner;
        this.confId = confId;
        this.confName = confName;
        this.startTime = startTime;
        this.confUrl = confUrl;
    }

    /**
     * The listener is read when run executes, so one set to null after this Runnable was made gets
     * no call.
     */
    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onVideoConfStarted(this.confId, this.confName, this.startTime,
                    this.confUrl);
        }

    }
}
