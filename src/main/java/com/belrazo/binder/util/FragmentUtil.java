package com.belrazo.binder.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.R;

/**
 * Puts a fragment in a container view, finds it there and takes it out again. Without a container
 * id, the screens' content container (R.id.layout_content_container) is meant.
 */
public class FragmentUtil {
    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args) {
        addFragment(fm, fragment, args, R.id.layout_content_container);
    }

    /** The arguments, when given, are set before the fragment is added. */
    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args, int containerId) {
        if (fm == null || fragment == null) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        fm.beginTransaction().replace(containerId, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public static Fragment findFragment(FragmentManager fm, int containerId) {
        return fm == null ? null : fm.findFragmentById(containerId);
    }

    public static void removeFragment(FragmentManager fm, int containerId) {
        Fragment fragment = findFragment(fm, containerId);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
