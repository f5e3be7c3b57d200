/*
 * Background task that calls attachBoardListener on the fragment of its DelayedLoadRunnable, off
 * the main thread.
 */
package com.belrazo.binder.conversation;

import android.os.AsyncTask;

class ConversationTask extends AsyncTask<Void, Void, Void> {

    final DelayedLoadRunnable owner;

    ConversationTask(DelayedLoadRunnable owner) {
        this.owner = owner;
    }

    protected Void doInBackground(Void... voids) {
        owner.fragment.attachBoardListener();
        return null;
    }
}
