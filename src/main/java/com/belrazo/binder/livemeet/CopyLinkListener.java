package com.belrazo.binder.livemeet;

import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.ClipboardUtils;

/**
 * Copies the meet's id, its link to join, to the clipboard.
 */
class CopyLinkListener implements View.OnClickListener {
    final LiveMeetActivity activity;
    final String meetId;

    CopyLinkListener(LiveMeetActivity activity, String meetId) {
        this.activity = activity;
        this.meetId = meetId;
    }

    @Override
    public void onClick(View v) {
        ClipboardUtils.copyText(activity, meetId);
        ActivityUtils.showToastResId(activity, R.string.Copy_successfully);
    }
}
