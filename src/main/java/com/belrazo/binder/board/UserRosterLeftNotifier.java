/*
 * Runnable that passes a participant who left the roster to the forwarder's listener when run, and
 * does nothing without a listener.
 */
package com.belrazo.binder.board;

class UserRosterLeftNotifier implements Runnable {
    final SessionEventForwarder owner;
    final CallParticipant user;

    UserRosterLeftNotifier(SessionEventForwarder owner, CallParticipant user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onUserRosterLeft(this.user);
        }

    }
}
