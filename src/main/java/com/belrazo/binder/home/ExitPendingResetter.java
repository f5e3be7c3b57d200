/*
 * Clears HomeActivity's exitPending flag, which ends the 2000 ms window for a second back press.
 */
package com.belrazo.binder.home;

class ExitPendingResetter implements Runnable {

    final HomeActivity activity;

    ExitPendingResetter(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
