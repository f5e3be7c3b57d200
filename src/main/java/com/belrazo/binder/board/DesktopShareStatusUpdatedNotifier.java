/*
 * Runnable that passes a page and its new desktop-share state to the forwarder's listener when
 * run. With no listener set, the update is dropped.
 */
package com.belrazo.binder.board;

class DesktopShareStatusUpdatedNotifier implements Runnable {
    final SessionEventForwarder owner;
    final PageAssets page;
    final BinderTypes.DesktopShareState status;

    DesktopShareStatusUpdatedNotifier(SessionEventForwarder owner, PageAssets page, BinderTypes.DesktopShareState status) {
        this.owner = owner;
        this.page = page;
        this.status = status;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onDesktopShareStatusUpdated(this.page, this.status);
        }
    }
}
