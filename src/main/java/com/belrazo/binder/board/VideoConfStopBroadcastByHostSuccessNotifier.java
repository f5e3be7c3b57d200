/*
 * Runnable that reports a successful host stop-broadcast to the forwarder's listener, if one is
 * set when it runs.
 */
package com.belrazo.binder.board;

class VideoConfStopBroadcastByHostSuccessNotifier implements Runnable {
    final SessionEventForwarder owner;

    VideoConfStopBroadcastByHostSuccessNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onVideoConftStopBroadcastByHostSuccess();
        }

    }
}
