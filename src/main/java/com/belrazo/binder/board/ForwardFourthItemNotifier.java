/*
 * Runnable posted by MainThreadCallbackProxy that passes a scheduled meet's board item to the
 * proxy's delegate, if one is still set when it runs.
 */
package com.belrazo.binder.board;

class ForwardFourthItemNotifier implements Runnable {
    final MainThreadCallbackProxy owner;
    final BoardItem item;

    ForwardFourthItemNotifier(MainThreadCallbackProxy owner, BoardItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        if (this.owner.delegate != null) {
            this.owner.delegate.onMeetScheduled(this.item);
        }

    }
}
