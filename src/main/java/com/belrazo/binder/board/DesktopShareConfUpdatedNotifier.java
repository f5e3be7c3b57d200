/*
 * Runnable that holds an updated desktop-share conference's id, title, presenter, URL and
 * timestamp. When run, it passes all five, in that order, to the forwarder's listener.
 */
package com.belrazo.binder.board;

class DesktopShareConfUpdatedNotifier implements Runnable {
    final SessionEventForwarder owner;
    final String confId;
    final String title;
    final String presenter;
    final String confUrl;
    final long timestamp;

    DesktopShareConfUpdatedNotifier(SessionEventForwarder owner, String confId, String title, String presenter,
                                           String confUrl, long timestamp) {
        this.owner = owner;
        this.confId = confId;
        this.title = title;
        this.presenter = presenter;
        this.confUrl = confUrl;
        this.timestamp = timestamp;
    }

    /**
     * Nothing happens if the listener is null when run executes, and the captured values are then
     * discarded.
     */
    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onDesktopShareConfUpdated(this.confId, this.title, this.presenter,
                    this.confUrl, this.timestamp);
        }

    }
}
