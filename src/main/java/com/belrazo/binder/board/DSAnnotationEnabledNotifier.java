/*
 * Runnable that tells the forwarder's listener that annotation was enabled, and skips the call
 * when the listener is null.
 */
package com.belrazo.binder.board;

class DSAnnotationEnabledNotifier implements Runnable {
    final SessionEventForwarder owner;

    DSAnnotationEnabledNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onDSAnnotationEnabled();
        }

    }
}
