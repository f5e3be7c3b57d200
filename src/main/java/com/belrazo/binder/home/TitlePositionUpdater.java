/*
 * Re-anchors the fragment's open category popup under the title after the title text changes. It
 * uses the same (titleWidth - popupWidth) / 2 offset, 10 px drop and 450 by 400 dp size as when
 * the popup was first shown, and does nothing while no popup is showing.
 */
package com.belrazo.binder.home;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.util.ActivityUtils;

class TitlePositionUpdater implements Runnable {

    final BinderListFragment fragment;

    TitlePositionUpdater(BinderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.categoryPopup != null && fragment.categoryPopup.isShowing()) {
            fragment.categoryPopup.update(fragment.titleView, (fragment.titleView.getWidth() - fragment.categoryPopup.getWidth()) / 2, 10, ActivityUtils.dpToPx(ApplicationDelegate.getContext(),
                    450.0F), ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 400.0F));
        }
    }
}
