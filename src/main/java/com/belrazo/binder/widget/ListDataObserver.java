package com.belrazo.binder.widget;

import android.database.DataSetObserver;

/**
 * Redraws a ListViewLayout's cells when its adapter's data change.
 */
class ListDataObserver extends DataSetObserver {
    final ListViewLayout layout;

    ListDataObserver(ListViewLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onChanged() {
        layout.refreshViews();
    }

    @Override
    public void onInvalidated() {
        layout.refreshViews();
    }
}
