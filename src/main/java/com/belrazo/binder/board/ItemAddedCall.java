/*
 * Runnable that holds a Category and, when run, passes it to onItemAdded on the dispatcher's
 * listener, read at that moment; a null listener means no call.
 */
package com.belrazo.binder.board;

class ItemAddedCall implements Runnable {
    final ListenerDispatcher dispatcher;
    final Category category;

    ItemAddedCall(ListenerDispatcher dispatcher, Category category) {
        this.dispatcher = dispatcher;
        this.category = category;
    }

    @Override
    public void run() {
        if (dispatcher.listener != null) {
            dispatcher.listener.onItemAdded(category);
        }
    }
}
