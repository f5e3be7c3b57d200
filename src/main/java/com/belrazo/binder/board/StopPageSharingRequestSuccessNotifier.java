/*
 * Runnable that reports a successful stop-page-sharing request to the forwarder's listener, if one
 * is set when it runs.
 */
package com.belrazo.binder.board;

class StopPageSharingRequestSuccessNotifier implements Runnable {
    final SessionEventForwarder owner;

    StopPageSharingRequestSuccessNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onStopPageSharingRequestSuccess();
        }

    }
}
