/*
 * Runnable that tells the forwarder's listener the host muted audio, and does nothing when no
 * listener is set.
 */
package com.belrazo.binder.board;

class AudioMuteByHostNotifier implements Runnable {
    final SessionEventForwarder owner;

    AudioMuteByHostNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onAudioMuteByHost();
        }

    }
}
