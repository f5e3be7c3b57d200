/*
 * Forwards a tapped menu item to the fragment's onContextItemSelected and always reports the click
 * as handled.
 */
package com.belrazo.binder.livemeet;

import android.view.MenuItem;

class ParticipantMenuListener implements MenuItem.OnMenuItemClickListener {
    final ParticipantListFragment fragment;

    ParticipantMenuListener(ParticipantListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The fragment's return value is ignored.
        fragment.onContextItemSelected(item);
        return true;
    }
}
