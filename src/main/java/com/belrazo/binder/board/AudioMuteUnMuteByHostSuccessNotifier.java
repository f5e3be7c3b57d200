/*
 * Runnable that reports a successful host mute or unmute to the forwarder's listener, if one is
 * set when it runs.
 */
package com.belrazo.binder.board;

class AudioMuteUnMuteByHostSuccessNotifier implements Runnable {
    final SessionEventForwarder owner;

    AudioMuteUnMuteByHostSuccessNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onAudioMuteUnMuteByHostSuccess();
        }

    }
}
