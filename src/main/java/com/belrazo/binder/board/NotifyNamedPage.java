/*
 * Passes both strings in order, plus the page item, to onItemStarted when run, only if the owner's
 * listener is set at that time.
 */
package com.belrazo.binder.board;

class NotifyNamedPage implements Runnable {
    final MainThreadSessionListener owner;
    final String first;
    final String second;
    final PageItem page;

    NotifyNamedPage(MainThreadSessionListener owner, String first, String second, PageItem page) { this.owner = owner; this.first = first; this.second = second; this.page = page; }
    @Override public void run() { if(owner.listener != null) owner.listener.onItemStarted(first, second, page); }
};
