/*
 * Runnable that tells the forwarder's listener the laser pointer was cleared, and skips the call
 * when no listener is set.
 */
package com.belrazo.binder.board;

class LaserPointerClearedNotifier implements Runnable {
    final SessionEventForwarder owner;

    LaserPointerClearedNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onLaserPointerCleared();
        }

    }
}
