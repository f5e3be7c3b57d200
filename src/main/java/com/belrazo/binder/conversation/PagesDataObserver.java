/*
 * Refreshes the pages screen's bottom-bar button states whenever the page adapter reports a data
 * change. The two-column layout is skipped because those buttons are never looked up there.
 */
package com.belrazo.binder.conversation;

import android.database.DataSetObserver;

class PagesDataObserver extends DataSetObserver {
    final PagesFragment pagesFragment;

    PagesDataObserver(PagesFragment fragment) {
        pagesFragment = fragment;
    }

    @Override
    public void onChanged() {
        if (!pagesFragment.isTwoColumnLayout()) {
            pagesFragment.updateButtonStates();
        }
    }
}
