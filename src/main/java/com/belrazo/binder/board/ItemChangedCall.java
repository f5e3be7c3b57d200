/*
 * Runnable that holds a Category and, when run, passes it to onItemChanged on the dispatcher's
 * listener, read at that moment; a null listener means no call.
 */
package com.belrazo.binder.board;

class ItemChangedCall implements Runnable {
    final ListenerDispatcher dispatcher;
    final Category category;

    ItemChangedCall(ListenerDispatcher dispatcher, Category category) {
        this.dispatcher = dispatcher;
        this.category = category;
    }

    @Override
    public void run() {
        if (dispatcher.listener != null) {
            dispatcher.listener.onItemChanged(category);
        }
    }
}
