/*
 * Runnable posted by ListenerForwarder.onItemStarted. It keeps the group id, parent item id and
 * PageItem and, when run, passes them in that order to onItemStarted on the forwarder's listener,
 * if one is set.
 */
package com.belrazo.binder.board;

class ForwardItemStarted implements Runnable {
    final ListenerForwarder forwarder;
    final java.lang.String group_id;
    final java.lang.String parent_item_id;
    final PageItem item;

    ForwardItemStarted(ListenerForwarder dispatcher, java.lang.String group_id,
            java.lang.String parent_item_id, PageItem item) {
        this.forwarder = dispatcher;
        this.group_id = group_id;
        this.parent_item_id = parent_item_id;
        this.item = item;
    }

    @Override
    public void run() {
        if (forwarder.listener != null) {
            forwarder.listener.onItemStarted(group_id, parent_item_id, item);
        }
    }
}
