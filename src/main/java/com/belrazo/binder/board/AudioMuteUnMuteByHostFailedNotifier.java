/*
 * Runnable that hands the error code and message of a failed host mute or unmute to the
 * forwarder's listener, unchanged, when run. With no listener set at that moment, the error is
 * dropped.
 */
package com.belrazo.binder.board;

class AudioMuteUnMuteByHostFailedNotifier implements Runnable {
    final SessionEventForwarder owner;
    final int errorCode;
    final String errorMessage;

    AudioMuteUnMuteByHostFailedNotifier(SessionEventForwarder owner, int errorCode, String errorMessage) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onAudioMuteUnMuteByHostFailed(this.errorCode, this.errorMessage);
        }

    }
}
