/*
 * Runnable that reports an ended audio conference to the forwarder's listener, and skips the call
 * when no listener is set.
 */
package com.belrazo.binder.board;

class AudioConfEndedNotifier implements Runnable {
    final SessionEventForwarder owner;

    AudioConfEndedNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onAudioConfEnded();
        }

    }
}
