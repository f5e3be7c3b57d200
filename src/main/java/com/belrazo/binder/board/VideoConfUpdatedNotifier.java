/*
 * Runnable that carries an updated video conference's id, name, update time and URL. When run, it
 * passes all four, in that order, to the forwarder's listener.
 */
package com.belrazo.binder.board;

class VideoConfUpdatedNotifier implements Runnable {
    final SessionEventForwarder owner;
    final String confId;
    final String confName;
    final long updateTime;
    final String confUrl;

    VideoConfUpdatedNotifier(SessionEventForwarder owner, String confId, String confName, long updateTime,
                                    String confUrl) {
        this.owner = owner;
        this.confId = confId;
        this.confName = confName;
        this.updateTime = updateTime;
        this.confUrl = confUrl;
    }

    /**
     * The listener is read when run executes, so one set to null after this Runnable was made gets
     * no call.
     */
    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onVideoConfUpdated(this.confId, this.confName, this.updateTime,
                    this.confUrl);
        }

    }
}
