/*
 * Sets the controller's state back to DS_NOT_INIT when run, without notifying any listener; the
 * state field is written from whatever thread executes this task.
 */
package com.belrazo.binder.capture;

import com.belrazo.binder.capture.DesktopShareController.DsState;

class ClearStateTask implements Runnable {
    final DesktopShareController controller;

    ClearStateTask(DesktopShareController desktopshareController) {
        controller = desktopshareController;
    }

    public void run() {
        controller.state = DsState.DS_NOT_INIT;
    }
}
