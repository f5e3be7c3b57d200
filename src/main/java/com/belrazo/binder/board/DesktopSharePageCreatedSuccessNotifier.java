/*
 * Runnable that hands the page made for a desktop share to the forwarder's listener when run, and
 * does nothing without a listener.
 */
package com.belrazo.binder.board;

class DesktopSharePageCreatedSuccessNotifier implements Runnable {
    final SessionEventForwarder owner;
    final PageAssets page;

    DesktopSharePageCreatedSuccessNotifier(SessionEventForwarder owner, PageAssets page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onDesktopSharePageCreatedSuccess(this.page);
        }

    }
}
