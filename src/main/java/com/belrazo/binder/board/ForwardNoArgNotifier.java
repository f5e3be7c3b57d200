/*
 * Runnable posted by MainThreadCallbackProxy that reports a succeeded member action to the
 * delegate that is set when it runs.
 */
package com.belrazo.binder.board;

class ForwardNoArgNotifier implements Runnable {
    final MainThreadCallbackProxy owner;

    ForwardNoArgNotifier(MainThreadCallbackProxy owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.delegate != null) {
            this.owner.delegate.onMemberActionSucceeded();
        }

    }
}
