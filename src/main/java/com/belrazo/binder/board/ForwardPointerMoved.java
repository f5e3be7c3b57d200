/*
 * Runnable posted by ListenerForwarder.onPointerMoved. It keeps the PageAssets and the x and y
 * values and, when run, passes them to the forwarder's listener if one is set.
 */
package com.belrazo.binder.board;

class ForwardPointerMoved implements Runnable {
    final ListenerForwarder forwarder;
    final PageAssets pageAssets;
    final long x;
    final long y;

    ForwardPointerMoved(ListenerForwarder dispatcher, PageAssets pageAssets, long x, long y) {
        this.forwarder = dispatcher;
        this.pageAssets = pageAssets;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onPointerMoved(pageAssets, x, y);
        }
    }
}
