/*
 * Runnable posted by MainThreadCallbackProxy that reports an added member's board item to the
 * proxy's delegate, if one is still set when it runs.
 */
package com.belrazo.binder.board;

class ForwardFirstItemNotifier implements Runnable {
    final MainThreadCallbackProxy owner;
    final BoardItem item;

    ForwardFirstItemNotifier(MainThreadCallbackProxy owner, BoardItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        if (this.owner.delegate != null) {
            this.owner.delegate.onMemberAdded(this.item);
        }

    }
}
