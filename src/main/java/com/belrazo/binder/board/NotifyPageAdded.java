package com.belrazo.binder.board;

/**
 * Passes the page to onItemAdded when run, only if a listener is set.
 */
class NotifyPageAdded implements Runnable {
    final MainThreadSessionListener owner;
    final PageItem page;

    NotifyPageAdded(MainThreadSessionListener owner, PageItem page) { this.owner = owner; this.page = page; }
    @Override public void run() { if(owner.listener != null) owner.listener.onItemAdded(page); }
};
