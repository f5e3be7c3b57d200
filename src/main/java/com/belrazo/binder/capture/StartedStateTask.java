/*
 * Marks the controller DS_STARTED and then, if a listener exists, reports that the share has
 * started.
 */
package com.belrazo.binder.capture;

import com.belrazo.binder.capture.DesktopShareController.DsState;

class StartedStateTask implements Runnable {
    final DesktopShareController controller;

    StartedStateTask(DesktopShareController desktopshareController) {
        controller = desktopshareController;
    }

    public void run() {
        controller.state = DsState.DS_STARTED;
        if (controller.listener != null)
            controller.listener.onShareStarted();
    }
}
