package com.belrazo.binder.board;

/**
 * Passes the page to onItemRemoved when run, only if a listener is set.
 */
class NotifyPageUpdated implements Runnable {
    final MainThreadSessionListener owner;
    final PageItem page;

    NotifyPageUpdated(MainThreadSessionListener owner, PageItem page) { this.owner = owner; this.page = page; }
    @Override public void run() { if(owner.listener != null) owner.listener.onItemRemoved(page); }
};
