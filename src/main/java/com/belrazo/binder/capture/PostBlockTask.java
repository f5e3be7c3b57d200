/*
 * Reports one added monitor to the controller's listener when run; the listener must be non-null
 * at that moment.
 */
package com.belrazo.binder.capture;

import com.belrazo.binder.capture.DesktopTypes.MonitorInfo;

class PostBlockTask implements Runnable {
    final DesktopShareController controller;

    private final MonitorInfo monitorInfo;

    PostBlockTask(DesktopShareController desktopshareController, MonitorInfo monitorinfo) {
        controller = desktopshareController;
        monitorInfo = monitorinfo;
    }

    public void run() {
        controller.listener.onMonitorAdded(monitorInfo);
    }
}
