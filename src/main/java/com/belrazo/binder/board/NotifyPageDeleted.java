package com.belrazo.binder.board;

/**
 * Passes the page to onItemChanged when run, only if a listener is set.
 */
class NotifyPageDeleted implements Runnable {
    final MainThreadSessionListener owner;
    final PageItem page;

    NotifyPageDeleted(MainThreadSessionListener owner, PageItem page) { this.owner = owner; this.page = page; }
    @Override public void run() { if(owner.listener != null) owner.listener.onItemChanged(page); }
};
