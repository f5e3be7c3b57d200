/*
 * Ends a save-progress flow driven by binder events. On success it closes the progress HUD, cleans
 * up the optional store and hands the resulting board item to the owning fragment. On failure it
 * closes the HUD, shows a failure toast and cleans up.
 */
package com.belrazo.binder.livemeet;

import com.belrazo.binder.R;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.util.ActivityUtils;

class BinderSaveCallback extends com.belrazo.binder.board.EmptyBinderListener {
    final AbsLiveSharingFragment owner;
    /**
     * May be null; both callbacks check it before calling cleanup.
     */
    final com.belrazo.binder.board.AbstractResourceStore progressDialog;

    BinderSaveCallback(AbsLiveSharingFragment owner, com.belrazo.binder.board.AbstractResourceStore progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onMeetUpdated(com.belrazo.binder.board.BoardItem boardItem) {
        com.belrazo.binder.widget.ProgressHud.dismiss();
        if (progressDialog != null) {
            progressDialog.cleanup();
        }
        owner.submitDrawing(true, boardItem);
    }

    @Override
    public void onStopFailed(int code, String msg) {
        com.belrazo.binder.widget.ProgressHud.dismiss();
        ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(), R.string.Failed_to_save);
        if (progressDialog != null) {
            progressDialog.cleanup();
        }
    }
}
