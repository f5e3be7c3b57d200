/*
 * Passes the code, text and page item to onFailedWithItem when run, reading the owner's listener
 * only then and doing nothing when it is null.
 */
package com.belrazo.binder.board;

class NotifyCodeNamedPage implements Runnable {
    final MainThreadSessionListener owner;
    final int code;
    final String text;
    final PageItem page;

    NotifyCodeNamedPage(MainThreadSessionListener owner, int code, String text, PageItem page) { this.owner = owner; this.code = code; this.text = text; this.page = page; }
    @Override public void run() { if(owner.listener != null) owner.listener.onFailedWithItem(code, text, page); }
};
