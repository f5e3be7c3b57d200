/*
 * Runs after the delay set in postDelayedRefresh, starting a new ConversationTask each time it
 * runs.
 */
package com.belrazo.binder.conversation;

class DelayedLoadRunnable implements Runnable {
    final BoardPagesFragment fragment;

    DelayedLoadRunnable(BoardPagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        new ConversationTask(this).execute();
    }
}
