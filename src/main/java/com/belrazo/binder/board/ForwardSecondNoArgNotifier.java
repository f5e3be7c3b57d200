/*
 * Runnable posted by MainThreadCallbackProxy that reports a meet update to the delegate that is
 * set when it runs.
 */
package com.belrazo.binder.board;

class ForwardSecondNoArgNotifier implements Runnable {
    final MainThreadCallbackProxy owner;

    ForwardSecondNoArgNotifier(MainThreadCallbackProxy owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.delegate != null) {
            this.owner.delegate.onMeetUpdated();
        }

    }
}
