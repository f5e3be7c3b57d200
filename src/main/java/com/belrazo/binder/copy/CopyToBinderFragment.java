/*
 * Variant of the page picker that copies a whole feed resource, held in the static sourceBoard,
 * instead of the selected pages. Both the current-binder cell and list taps show the Copying HUD
 * and call copyFeedResource.
 */
package com.belrazo.binder.copy;

import com.belrazo.binder.R;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.widget.ProgressHud;

public class CopyToBinderFragment extends PageCopyBaseFragment {
    /**
     * Static, so it has to be set before the user picks a target, and it outlives the fragment.
     * While it is null, every pick does nothing.
     */
    public static FeedItem sourceBoard;

    @Override
    protected void copyToCurrentBinder() {
        if (currentBinder != null && isCopyMode && (sourceBoard != null)) {
            ProgressHud.show(getActivity(), getString(R.string.Copying));
            boardModel.copyFeedResource(sourceBoard, currentBinder);
        }
    }

    @Override
    protected void copyToBinder(BoardItem binder) {
        if (boardModel != null && binder != null && isCopyMode && (sourceBoard != null)) {
            ProgressHud.show(getActivity(), getString(R.string.Copying));
            boardModel.copyFeedResource(sourceBoard, binder);
        }
    }
}
