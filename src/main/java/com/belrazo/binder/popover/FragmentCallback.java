package com.belrazo.binder.popover;

import android.support.v4.app.Fragment;

/**
 * Lets the host react when a popover closes outside the phone path.
 */
public interface FragmentCallback {
    /**
     * Called when the user clicks the close button.
     */
    void onFragmentClosed(Fragment fragment);
}
