package com.belrazo.binder.board;

/**
 * Passes both strings, in this order, to onPairChanged if a listener is set.
 */
class NotifyTextPair implements Runnable {
    final MainThreadSessionListener owner;
    final String first;
    final String second;

    NotifyTextPair(MainThreadSessionListener owner, String first, String second) { this.owner = owner; this.first = first; this.second = second; }
    @Override public void run() { if(owner.listener != null) owner.listener.onPairChanged(first, second); }
};
