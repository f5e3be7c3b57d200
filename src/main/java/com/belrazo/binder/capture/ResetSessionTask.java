/*
 * Completes a pending release: if a release listener exists, it clears the shared instance's
 * releasing flag before calling onReleased, and then always calls releaseInstance with no
 * listener.
 */
package com.belrazo.binder.capture;

import com.belrazo.binder.capture.DesktopShareController.ReleaseListener;

class ResetSessionTask implements Runnable {
    final DesktopShareController controller;

    ResetSessionTask(DesktopShareController desktopshareController) {
        controller = desktopshareController;
    }

    public void run() {
        if (controller.releaseListener != null) {
            DesktopShareController.instance.releasing = false;
            controller.releaseListener.onReleased();
        }
        DesktopShareController.releaseInstance((ReleaseListener) null);
    }
}
