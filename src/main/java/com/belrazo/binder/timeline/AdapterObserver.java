/*
 * Keeps the fragment in step with its adapter: every change or invalidation posts the new binder
 * count and refreshes the title flipper.
 */
package com.belrazo.binder.timeline;

import android.database.DataSetObserver;

class AdapterObserver extends DataSetObserver {
    final TimelineFragment fragment;

    AdapterObserver(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    public void onChanged() {
        this.fragment.postBinderCount();
        this.fragment.updateTitleFlipper();
    }

    public void onInvalidated() {
        this.fragment.postBinderCount();
        this.fragment.updateTitleFlipper();
    }
}
