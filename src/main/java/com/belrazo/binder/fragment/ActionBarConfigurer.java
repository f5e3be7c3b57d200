/*
 * Callback that applies a fragment's own setup to the given action bar view.
 */
package com.belrazo.binder.fragment;

import com.belrazo.binder.widget.ActionBarView;

public interface ActionBarConfigurer {
    void configure(ActionBarView actionBar);
}
