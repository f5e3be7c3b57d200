/*
 * Runnable that tells the forwarder's listener that annotation was disabled, and skips the call
 * when the listener is null.
 */
package com.belrazo.binder.board;

class DSAnnotationDisabledNotifier implements Runnable {
    final SessionEventForwarder owner;

    DSAnnotationDisabledNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onDSAnnotationDisabled();
        }

    }
}
