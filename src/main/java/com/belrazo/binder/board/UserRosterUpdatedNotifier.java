/*
 * Runnable that passes a participant whose roster entry was updated to the forwarder's listener
 * when run, and does nothing without a listener.
 */
package com.belrazo.binder.board;

class UserRosterUpdatedNotifier implements Runnable {
    final SessionEventForwarder owner;
    final CallParticipant user;

    UserRosterUpdatedNotifier(SessionEventForwarder owner, CallParticipant user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onUserRosterUpdated(this.user);
        }

    }
}
