/*
 * Passes a monitor's screen info and its current pixels to the controller listener's
 * onMonitorBlocks when run, and does nothing without a listener.
 */
package com.belrazo.binder.capture;

class NotifySharingEntryTask implements Runnable {
    final DesktopShareController controller;

    private final MonitorData entry;

    NotifySharingEntryTask(DesktopShareController desktopshareController, MonitorData monitordata) {
        controller = desktopshareController;
        entry = monitordata;
    }

    public void run() {
        if (controller.listener != null)
            controller.listener.onMonitorBlocks(entry.screenInfo, entry.getPixels());
    }
}
