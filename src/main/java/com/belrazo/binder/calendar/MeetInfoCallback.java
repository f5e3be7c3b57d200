/*
 * Board listener that keeps MeetInfoFragment in step with its board cache and reports the results
 * of record, copy and forward actions. Sync and refresh events reload the fragment's cached fields
 * and then redraw its views. Member additions, removals and changes only rebuild the attendee
 * list. Record-link, public-link and copy results dismiss the progress HUD and then show a share
 * sheet or a toast.
 */
package com.belrazo.binder.calendar;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.NoOpBoardListener;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.widget.ProgressHud;

/**
 * Forwards changes to the bound meet into the fragment; it is registered in loadMeet.
 */
class MeetInfoCallback extends NoOpBoardListener {

    final MeetInfoFragment fragment;

    MeetInfoCallback(final MeetInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSyncStateChanged(boolean isInSync) {
        fragment.reloadFields();
        fragment.updateViews();
    }

    @Override
    public void onRefresh() {
        fragment.reloadFields();
        fragment.updateViews();
    }

    @Override
    public void onMemberAdded(BoardUserProfile member) {
        fragment.rebuildAttendees();
    }

    @Override
    public void onMemberRemoved(BoardUserProfile member) {
        fragment.rebuildAttendees();
    }

    @Override
    public void onMemberChanged(BoardUserProfile member) {
        fragment.rebuildAttendees();
    }

    @Override
    public void onRecordLinkReady(String url) {
        ProgressHud.dismissAndRestoreOrientation();

        // The link is stored on the fragment first, and the share text is formatted from that
        // stored value.
        fragment.recordLink = url;
        String title = ApplicationDelegate.getString(R.string.Meet_Record);
        String text = ApplicationDelegate.getFormattedString(R.string.I_would_like_to_share_a_Meet_Record_with_you, fragment.recordLink);

        ActivityUtils.shareText(ApplicationDelegate.getContext(), title, text);
    }

    @Override
    public void onPublicLinkFailed(int errorCode, String errorMsg) {
        ProgressHud.dismissAndRestoreOrientation();

        ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(), R.string.Public_share_link_is_not_ready_yet_please_try_later);
    }

    /**
     * Completes the copy started by event 210 in MeetInfoFragment.processEvent, which showed the
     * HUD that is dismissed here.
     */
    @Override
    public void onCopySucceeded() {
        // dismiss loading
        ProgressHud.dismissAndRestoreOrientation();

        ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(), R.string.Copy_successfully);
    }

    @Override
    public void onForwardFailed(int errorCode, String errorMsg) {
        // Code 110 picks the page-limit message, and every other code gets the generic
        // forward-failed toast. No HUD is dismissed on this path.
        if (errorCode == 110) {
            ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(), R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
        } else {
            ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(), R.string.Failed_to_forward);
        }
    }
}
