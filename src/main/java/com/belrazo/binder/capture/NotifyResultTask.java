/*
 * Sends the session request that matches the controller's role: start for a host, join otherwise,
 * both using the configured dsId. Nothing is sent unless both the session and the config exist.
 */
package com.belrazo.binder.capture;

class NotifyResultTask implements Runnable {
    final DesktopShareController controller;

    NotifyResultTask(DesktopShareController desktopshareController) {
        controller = desktopshareController;
    }

    public void run() {
        if (controller.session != null && controller.config != null)
            if (controller.config.isHost)
                controller.session.start(controller.config.dsId);
            else
                controller.session.join(controller.config.dsId);
    }
}
