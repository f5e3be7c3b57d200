package com.belrazo.binder.settings;

import android.support.v4.app.Fragment;

/**
 * Base of the settings screen that profile.SettingsActivity hosts; the app names the screen's
 * class there.
 */
public class SettingsFragment extends Fragment {

    /** Told before the settings screen closes for a logout (profile.LogoutClickListener). */
    public void onLogout() {
    }
}
