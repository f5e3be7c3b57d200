package com.belrazo.binder.capture;

class NotifyResultTask implements Runnable {
    final DesktopShareController controller;

    NotifyResultTask(DesktopShareController desktopshareController) {
        controller = desktopshareController;
    }

    /**
     * Acts only when both the client and the share info are set; the host starts the session, any
     * other role joins it.
     */
    public void run() {
        if (controller.dsClient != null && controller.shareInfo != null)
            if (controller.shareInfo.isHost)
                controller.dsClient.start(controller.shareInfo.dsId);
            else
                controller.dsClient.join(controller.shareInfo.dsId);
    }
}
