/*
 * Runnable that reports an ended desktop-share conference to the forwarder's listener, if one is
 * set when it runs.
 */
package com.belrazo.binder.board;

class DesktopShareConfEndedNotifier implements Runnable {
    final SessionEventForwarder owner;

    DesktopShareConfEndedNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onDesktopShareConfEnded();
        }

    }
}
