/*
 * Applies the speakerphone toggle's new checked state directly to the speakerphone mode.
 * MeetControlFragment installs this listener and resyncs the toggle on audio events.
 */
package com.belrazo.binder.livemeet;

import android.widget.CompoundButton;

import com.belrazo.binder.util.UiUtils;

class SpeakerToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MeetControlFragment fragment;

    SpeakerToggleListener(MeetControlFragment meetControlFragment) {
        super();
        this.fragment = meetControlFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UiUtils.setSpeakerphoneMode(isChecked);
    }
}
