/*
 * Sends a changed screen area to the controller's listener when run, passing the monitor's screen
 * info, the changed rectangle and the pixels read from the monitor data at that time. When the
 * listener is gone, it only logs an error.
 */
package com.belrazo.binder.capture;

import android.graphics.Rect;
import android.util.Log;

class NotifyRectUpdateTask implements Runnable {
    final DesktopShareController controller;

    private final MonitorData entry;

    private final Rect rect;

    NotifyRectUpdateTask(DesktopShareController desktopshareController, MonitorData monitordata, Rect rect1) {
        controller = desktopshareController;
        entry = monitordata;
        rect = rect1;
    }

    public void run() {
        if (controller.listener != null)
            controller.listener.onMonitorFrame(entry.screenInfo, rect, entry.getPixels());
        else
            Log.e(DesktopShareController.TAG, "mEngineSink is NULL, fail to update UI");
    }
}
