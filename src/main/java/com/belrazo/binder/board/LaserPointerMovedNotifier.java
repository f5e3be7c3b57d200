/*
 * Runnable that passes the page and the laser pointer's x and y, kept as long values, to the
 * forwarder's listener when run. It skips the call without a listener.
 */
package com.belrazo.binder.board;

class LaserPointerMovedNotifier implements Runnable {
    final SessionEventForwarder owner;
    final PageAssets page;
    final long x;
    final long y;

    LaserPointerMovedNotifier(SessionEventForwarder owner, PageAssets page, long x, long y) {
        this.owner = owner;
        this.page = page;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onLaserPointerMoved(this.page, this.x, this.y);
        }

    }
}
