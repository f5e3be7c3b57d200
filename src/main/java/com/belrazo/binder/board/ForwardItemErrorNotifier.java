/*
 * Runnable posted by MainThreadCallbackProxy when scheduling fails. When run, it gives the proxy's
 * delegate the meet item, error code and message, or does nothing if the delegate has since become
 * null.
 */
package com.belrazo.binder.board;

class ForwardItemErrorNotifier implements Runnable {
    final MainThreadCallbackProxy owner;
    final BoardItem item;
    final int errorCode;
    final String errorMessage;

    ForwardItemErrorNotifier(MainThreadCallbackProxy owner, BoardItem item, int errorCode, String errorMessage) {
        this.owner = owner;
        this.item = item;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        if (this.owner.delegate != null) {
            this.owner.delegate.onScheduleFailed(this.item, this.errorCode, this.errorMessage);
        }

    }
}
