/*
 * Click handler for the record row that opens the row's registered context menu, the same menu a
 * long press shows, once the row has been inflated.
 */
package com.belrazo.binder.calendar;

import android.view.View;

class RecordClickListener implements View.OnClickListener {

    final MeetInfoFragment fragment;

    RecordClickListener(MeetInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.recordView != null) {
            fragment.recordView.showContextMenu();
        }
    }
}
