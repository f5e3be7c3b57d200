/*
 * Runnable that holds a Category and, when run, passes it to onItemRemoved on the dispatcher's
 * listener, read at that moment; a null listener means no call.
 */
package com.belrazo.binder.board;

class ItemRemovedCall implements Runnable {
    final ListenerDispatcher dispatcher;
    final Category category;

    ItemRemovedCall(ListenerDispatcher dispatcher, Category category) {
        this.dispatcher = dispatcher;
        this.category = category;
    }

    @Override
    public void run() {
        if (dispatcher.listener != null) {
            dispatcher.listener.onItemRemoved(category);
        }
    }
}
