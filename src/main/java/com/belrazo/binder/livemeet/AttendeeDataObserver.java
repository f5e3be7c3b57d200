/*
 * Recomputes the fragment's grid column count whenever the attendee adapter reports a data change,
 * because the count depends on how many items there are.
 */
package com.belrazo.binder.livemeet;

import android.database.DataSetObserver;

class AttendeeDataObserver extends DataSetObserver {
    final MeetControlFragment fragment;

    AttendeeDataObserver(MeetControlFragment meetControlFragment) {
        super();
        this.fragment = meetControlFragment;
    }

    @Override
    public void onChanged() {
        fragment.updateColumnCount();
    }
}
