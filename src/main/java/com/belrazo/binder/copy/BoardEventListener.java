/*
 * Relays board-cache results back to the page picker. Each copy, move or board-copy outcome first
 * dismisses the progress HUD, then calls onCopyFinished with true on success or false on failure.
 * Failures also show an error alert built from the numeric code: forward wording for page copies,
 * and move wording for moves and board copies. The message string is ignored.
 */
package com.belrazo.binder.copy;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.ErrorAlerts;
import com.belrazo.binder.board.NoOpBoardListener;
import com.belrazo.binder.widget.ProgressHud;

class BoardEventListener extends NoOpBoardListener {
    private final PageCopyBaseFragment fragment;

    BoardEventListener(PageCopyBaseFragment pageCopyBaseFragment) {
        this.fragment = pageCopyBaseFragment;
    }

    @Override
    public void onCopyFinished() {
        // The HUD is dismissed first because onCopyFinished may open another binder's screen.
        ProgressHud.dismissAndRestoreOrientation();
        fragment.onCopyFinished(true);
    }

    @Override
    public void onCopyFailed(int code, String msg) {
        ProgressHud.dismissAndRestoreOrientation();
        ErrorAlerts.showForwardError(ApplicationDelegate.getContext(), code);
        fragment.onCopyFinished(false);
    }

    @Override
    public void onMoveFinished() {
        ProgressHud.dismissAndRestoreOrientation();
        fragment.onCopyFinished(true);
    }

    @Override
    public void onMoveFailed(int code, String msg) {
        ProgressHud.dismissAndRestoreOrientation();
        ErrorAlerts.showMoveError(ApplicationDelegate.getContext(), code);
        fragment.onCopyFinished(false);
    }

    @Override
    public void onCopyBoardFinished() {
        ProgressHud.dismissAndRestoreOrientation();
        fragment.onCopyFinished(true);
    }

    @Override
    public void onCopyBoardFailed(int code, String msg) {
        ProgressHud.dismissAndRestoreOrientation();
        ErrorAlerts.showMoveError(ApplicationDelegate.getContext(), code);
        fragment.onCopyFinished(false);
    }

}
