/*
 * Runnable that MainThreadCallbackProxy posts for a failed member action. When run, it checks the
 * proxy's delegate again and hands it the error code and message.
 */
package com.belrazo.binder.board;

class ForwardErrorNotifier implements Runnable {
    final MainThreadCallbackProxy owner;
    final int errorCode;
    final String errorMessage;

    ForwardErrorNotifier(MainThreadCallbackProxy owner, int errorCode, String errorMessage) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        if (this.owner.delegate != null) {
            this.owner.delegate.onMemberActionFailed(this.errorCode, this.errorMessage);
        }

    }
}
