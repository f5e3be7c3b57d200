/*
 * Runnable that passes the page switched to, as captured at construction, to the forwarder's
 * listener when run, if one is set.
 */
package com.belrazo.binder.board;

class PageSwitchNotifier implements Runnable {
    final SessionEventForwarder owner;
    final PageAssets page;

    PageSwitchNotifier(SessionEventForwarder owner, PageAssets page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onPageSwitched(this.page);
        }

    }
}
