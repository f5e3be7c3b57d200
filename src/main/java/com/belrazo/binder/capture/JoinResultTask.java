/*
 * Applies a join result to the controller: any positive code resets it to DS_NOT_INIT and reports
 * the share as stopped, while zero or a negative code marks it DS_JOINED and reports it as
 * started.
 */
package com.belrazo.binder.capture;

import com.belrazo.binder.capture.DesktopShareController.DsState;

class JoinResultTask implements Runnable {
    final DesktopShareController controller;

    private final int code;

    JoinResultTask(DesktopShareController desktopshareController, int i) {
        controller = desktopshareController;
        code = i;
    }

    public void run() {
        if (code > 0) {
            controller.state = DsState.DS_NOT_INIT;
            controller.listener.onShareStopped();
        } else {
            controller.state = DsState.DS_JOINED;
            controller.listener.onShareStarted();
        }
    }
}
