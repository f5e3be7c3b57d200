/*
 * Runnable posted by MainThreadCallbackProxy for a failed meet update. When run, it hands the
 * error code and message to the proxy's delegate, if one is still set.
 */
package com.belrazo.binder.board;

class ForwardSecondErrorNotifier implements Runnable {
    final MainThreadCallbackProxy owner;
    final int errorCode;
    final String errorMessage;

    ForwardSecondErrorNotifier(MainThreadCallbackProxy owner, int errorCode, String errorMessage) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        if (this.owner.delegate != null) {
            this.owner.delegate.onMeetUpdateFailed(this.errorCode, this.errorMessage);
        }

    }
}
