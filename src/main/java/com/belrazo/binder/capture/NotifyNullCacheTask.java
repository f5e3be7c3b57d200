/*
 * Calls the controller listener's onCursorUpdate with null when run; the cast picks the
 * CursorUpdate overload, and the listener must be non-null.
 */
package com.belrazo.binder.capture;

import com.belrazo.binder.capture.DesktopTypes.CursorUpdate;

class NotifyNullCacheTask implements Runnable {
    final DesktopShareController controller;

    NotifyNullCacheTask(DesktopShareController desktopshareController) {
        controller = desktopshareController;
    }

    public void run() {
        controller.listener.onCursorUpdate((CursorUpdate) null);
    }
}
