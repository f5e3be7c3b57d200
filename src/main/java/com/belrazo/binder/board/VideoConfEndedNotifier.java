/*
 * Runnable that reports an ended video conference to the forwarder's listener, and skips the call
 * when none is set.
 */
package com.belrazo.binder.board;

class VideoConfEndedNotifier implements Runnable {
    final SessionEventForwarder owner;

    VideoConfEndedNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onVideoConfEnded();
        }

    }
}
