package com.belrazo.binder.board;

/**
 * Passes the item to onPageRemoved when run, only if a listener is set.
 */
class NotifyItemRemoved implements Runnable {
    final MainThreadSessionListener owner;
    final PageAssets item;

    NotifyItemRemoved(MainThreadSessionListener owner, PageAssets item) { this.owner = owner; this.item = item; }
    @Override public void run() { if(owner.listener != null) owner.listener.onPageRemoved(item); }
};
