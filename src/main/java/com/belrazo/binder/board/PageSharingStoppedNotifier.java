/*
 * Runnable that tells the forwarder's listener page sharing stopped, and skips the call when no
 * listener is set.
 */
package com.belrazo.binder.board;

class PageSharingStoppedNotifier implements Runnable {
    final SessionEventForwarder owner;

    PageSharingStoppedNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onPageSharingStopped();
        }

    }
}
