/*
 * Reacts to a board load during a page save. Once the board is loaded it asks the owner to send a
 * snapshot with that same board. If loading fails it cleans up the board, closes the progress HUD
 * and shows a failure toast.
 */
package com.belrazo.binder.livemeet;

import com.belrazo.binder.R;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.util.ActivityUtils;

class PageSaveCallback extends com.belrazo.binder.board.NoOpBoardListener {
    final AbsLiveSharingFragment owner;
    final com.belrazo.binder.board.BoardBase2 progressDialog;

    PageSaveCallback(AbsLiveSharingFragment owner, com.belrazo.binder.board.BoardBase2 progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onBoardLoaded(boolean suc) {
        // Called whatever the value of suc; the board is passed on for the owner to use.
        owner.sendSnapshot(progressDialog);
    }

    @Override
    public void onLoadFailed() {
        progressDialog.cleanup();
        com.belrazo.binder.widget.ProgressHud.dismiss();
        ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(), R.string.Failed_to_save);
    }
}
