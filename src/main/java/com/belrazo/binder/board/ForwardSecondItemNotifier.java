/*
 * Runnable posted by MainThreadCallbackProxy that reports a removed member's board item to the
 * proxy's delegate, if one is still set when it runs.
 */
package com.belrazo.binder.board;

class ForwardSecondItemNotifier implements Runnable {
    final MainThreadCallbackProxy owner;
    final BoardItem item;

    ForwardSecondItemNotifier(MainThreadCallbackProxy owner, BoardItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        if (this.owner.delegate != null) {
            this.owner.delegate.onMemberRemoved(this.item);
        }

    }
}
