/*
 * Resets the controller to DS_NOT_INIT and then, if a listener exists, reports that the share has
 * stopped.
 */
package com.belrazo.binder.capture;

import com.belrazo.binder.capture.DesktopShareController.DsState;

class ResetStateAltTask implements Runnable {
    final DesktopShareController controller;

    ResetStateAltTask(DesktopShareController desktopshareController) {
        controller = desktopshareController;
    }

    public void run() {
        controller.state = DsState.DS_NOT_INIT;
        if (controller.listener != null)
            controller.listener.onShareStopped();
    }
}
