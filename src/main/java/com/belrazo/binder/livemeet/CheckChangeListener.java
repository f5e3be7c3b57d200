/*
 * Turns speakerphone mode on or off to match the new checked state of the compound button it is
 * attached to.
 */
package com.belrazo.binder.livemeet;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final AbsLiveSharingFragment owner;

    CheckChangeListener(AbsLiveSharingFragment an) {
        owner = an;
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        com.belrazo.binder.util.UiUtils.setSpeakerphoneMode(isChecked);
    }
}
