/*
 * Starts recording on the chat fragment only if the record button is still pressed when this runs.
 */
package com.belrazo.binder.conversation;

class DeferredRefreshRunnable implements Runnable {

    final ChatFragment owner;

    DeferredRefreshRunnable(ChatFragment owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.isRecordButtonPressed) {
            owner.startRecording();
        }
    }
}
