/*
 * Delivers a stored cursor update to the controller's listener when run, and does nothing if the
 * controller has no listener at that time.
 */
package com.belrazo.binder.capture;

import com.belrazo.binder.capture.DesktopTypes.CursorUpdate;

class DispatchPayloadTask implements Runnable {
    final DesktopShareController controller;

    private final CursorUpdate cursorUpdate;

    DispatchPayloadTask(DesktopShareController desktopshareController, CursorUpdate cursorupdate) {
        controller = desktopshareController;
        cursorUpdate = cursorupdate;
    }

    public void run() {
        if (controller.listener != null)
            controller.listener.onCursorUpdate(cursorUpdate);
    }
}
