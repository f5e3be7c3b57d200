/*
 * Runnable that, when run, passes its stored map to applyMentions on the wrapper's delegate as
 * read at that moment, or does nothing if it is null.
 */
package com.belrazo.binder.board;

import java.util.Map;

class OnUpdateTask implements Runnable {

    final TodoListenerWrapper owner;
    final Map data;

    OnUpdateTask(TodoListenerWrapper wrapper, Map data) {
        this.owner = wrapper;
        this.data = data;
    }

    @Override
    public void run() {
        if (owner.delegate != null) {
            owner.delegate.applyMentions(data);
        }
    }
}
