/*
 * Passes the page assets and the from and to bounds, unchecked, to onPageProgress when run, only
 * if the owner has a listener then.
 */
package com.belrazo.binder.board;

class NotifyItemRangeAdded implements Runnable {
    final MainThreadSessionListener owner;
    final PageAssets item;
    final long from;
    final long to;

    NotifyItemRangeAdded(MainThreadSessionListener owner, PageAssets item, long from, long to) { this.owner = owner; this.item = item; this.from = from; this.to = to; }
    @Override public void run() { if(owner.listener != null) owner.listener.onPageProgress(item, from, to); }
};
