package com.belrazo.binder.board;

/**
 * Passes the item to onPageAdded when run, if a listener is set.
 */
class NotifyItem implements Runnable {
    final MainThreadSessionListener owner;
    final PageAssets item;

    NotifyItem(MainThreadSessionListener owner, PageAssets item) { this.owner = owner; this.item = item; }
    @Override public void run() { if(owner.listener != null) owner.listener.onPageAdded(item); }
};
