/*
 * Runnable that, when run, passes its stored map to applyBadges on the wrapper's delegate as read
 * at that moment, or does nothing if it is null.
 */
package com.belrazo.binder.board;

import java.util.Map;

class OnSyncTask implements Runnable {

    final TodoListenerWrapper owner;
    final Map data;

    OnSyncTask(TodoListenerWrapper wrapper, Map data) {
        this.owner = wrapper;
        this.data = data;
    }

    @Override
    public void run() {
        if (owner.delegate != null) {
            owner.delegate.applyBadges(data);
        }
    }
}
