/*
 * Lets a fragment supply its ActionBarConfigurer, given whether the device is a tablet.
 */
package com.belrazo.binder.fragment;

public interface ActionBarConfigurerProvider {
    ActionBarConfigurer createConfigurer(boolean isTablet);
}
