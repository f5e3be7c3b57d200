/*
 * Handles a board being dismissed or failing with the same teardown: cleanup on the held board,
 * then dismissing the progress HUD and restoring screen orientation.
 */
package com.belrazo.binder.conversation;

class ErrorCallback extends com.belrazo.binder.board.NoOpBoardListener {

    // a parent fragment:
    final BinderConversationFragment fragment;

    final com.belrazo.binder.board.BoardBase2 callback;

    ErrorCallback(BinderConversationFragment fragment, com.belrazo.binder.board.BoardBase2 callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        callback.cleanup();
        com.belrazo.binder.widget.ProgressHud.dismissAndRestoreOrientation();
    }

    @Override
    public void onFailure(int code, String msg) {
        // The failure code and message are not read, so failure and dismissal end alike.
        callback.cleanup();
        com.belrazo.binder.widget.ProgressHud.dismissAndRestoreOrientation();
    }

}
