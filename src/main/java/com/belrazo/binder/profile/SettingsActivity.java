/*
 * Stack activity that shows the settings fragment and confirms logout. On a fresh start,
 * pushInitialFragment instantiates the class from getFragmentClass and pushes it under the tag
 * settings_fragment. After a restore, it looks the fragment up by that same tag, so the two tags
 * must match. Dialog id 1 builds the logout confirmation, whose buttons are LogoutClickListener
 * and CancelClickListener.
 */
package com.belrazo.binder.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.settings.SettingsFragment;

/**
 * MXStackActivity that hosts an instance of SettingsFragment.
 *
 */
public class SettingsActivity extends MXStackActivity
{
    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * The settings fragment that pushInitialFragment instantiates.
     */
    private static Class<? extends SettingsFragment> fragmentClass = SettingsFragment.class;

    /**
     * Package-visible so LogoutClickListener can call onLogout; it may be null if the tag lookup
     * finds nothing.
     */
    SettingsFragment settingsFragment;

    /**
     * Read by pushInitialFragment; the static field is private and has no setter here, so the
     * value is SettingsFragment.
     */
    public static Class<? extends SettingsFragment> getFragmentClass()
    {
        return SettingsActivity.fragmentClass;
    }

    /**
     * @see MXStackActivity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// Paired with unregister in onDestroy.
    	SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onDestroy() {
        SharedInstances.getSharedInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * @see MXStackActivity#pushInitialFragment(Bundle)
     */
    @Override
    protected void pushInitialFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            //create settings fragment instance.
            this.settingsFragment = (SettingsFragment) Fragment.instantiate(this, getFragmentClass().getName());
            super.push(this.settingsFragment, "settings_fragment");
        } else {
            //找到回来的fragment
            this.settingsFragment = (SettingsFragment) super.findFragmentByTag("settings_fragment");
        }
    }

    /**
     * @see MXStackActivity#onCreateDialog(int, Bundle)
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle arguments) {
        Dialog dialog;
        // Other ids fall through to the stack activity's own dialogs.
        if (id == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.Are_you_sure_you_want_to_Logout);
            builder.setPositiveButton(R.string.Logout, new LogoutClickListener(this));
            builder.setNegativeButton(R.string.Cancel, new CancelClickListener(this));
            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id, arguments);
        }

        return dialog;
    }
}
