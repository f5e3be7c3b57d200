package com.belrazo.binder.board;

import java.util.List;

/**
 * Hands the raw list and text to onPagesLoaded without copying; it does nothing with no listener.
 */
class NotifyListText implements Runnable {
    final MainThreadSessionListener owner;
    final List items;
    final String text;

    NotifyListText(MainThreadSessionListener owner, List items, String text) { this.owner = owner; this.items = items; this.text = text; }
    @Override public void run() { if(owner.listener != null) owner.listener.onPagesLoaded(items, text); }
};
