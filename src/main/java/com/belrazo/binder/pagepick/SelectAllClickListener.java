/*
 * Forwards clicks on the select-all checkbox to PageMultiSelectFragment.applySelectAll, which
 * reads the checkbox state and refreshes the bottom bar.
 */
package com.belrazo.binder.pagepick;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {

    final PageMultiSelectFragment fragment;

    SelectAllClickListener(PageMultiSelectFragment mFragment) {
        fragment = mFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.applySelectAll();
    }
}
