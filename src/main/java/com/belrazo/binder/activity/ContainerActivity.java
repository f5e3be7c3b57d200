/*
 * Activity whose back key first lets a top BrowserFragment step back through its own levels, then
 * pops one stack entry, and finishes once only one entry or none remains.
 */
package com.belrazo.binder.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.fragment.BrowserFragment;
import com.belrazo.binder.util.UiUtils;

public class ContainerActivity extends MXStackActivity {

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 1) {
            Fragment fragment = getPrimaryFragment();
            if (fragment instanceof BrowserFragment && ((BrowserFragment) fragment).canGoBack()) {
                ((BrowserFragment) fragment).popLevel();
                return;
            }
            pop();
        } else {
            finish();
            if (UiUtils.isTablet(this)) {
                // On tablets, passing zero for both animations suppresses the exit transition.
                super.overridePendingTransition(0, 0);
            }
        }
    }
}
