package com.belrazo.binder;

import android.support.v4.app.FragmentTabHost;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * A FragmentTabHost in a fragment's view (the invite screen's) as Android runs it, for the tests and the start
 * (named in robolectric.properties): Robolectric's TabHost looks for its tab widget in the activity, which does not
 * hold the fragment's view yet when the fragment makes it, and selects no tab when the first is added.
 */
@Implements(FragmentTabHost.class)
public class ShadowFragmentTabHost extends ShadowTabHost {
    @RealObject
    private FragmentTabHost host;

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return host.findViewById(android.R.id.tabs);
    }

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        if (getCurrentTab() < 0) {
            setCurrentTab(0);
        }
    }
}
