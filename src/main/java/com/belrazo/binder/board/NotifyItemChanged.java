package com.belrazo.binder.board;

/**
 * Passes the item to onPageChanged when run, only if a listener is set.
 */
class NotifyItemChanged implements Runnable {
    final MainThreadSessionListener owner;
    final PageAssets item;

    NotifyItemChanged(MainThreadSessionListener owner, PageAssets item) { this.owner = owner; this.item = item; }
    @Override public void run() { if(owner.listener != null) owner.listener.onPageChanged(item); }
};
