/*
 * Handles the gallery popup opened from AddViewFragment. It posts event 160, then maps the chosen
 * menu item to the Choose_Photo or Choose_Video string id and passes it, with the tapped cell
 * view, to the fragment's listener.
 */
package com.belrazo.binder.fragment;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;

class GalleryMenuListener implements PopupMenu.OnMenuItemClickListener {
    final View view;
    final AddViewFragment fragment;

    GalleryMenuListener(AddViewFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Event event = new Event(160);
        // Posted before the listener check, so the event goes out even with no listener.
        SharedInstances.getSharedInstance().post(event);
        if (fragment.listener == null)
            return false;

        // An unrecognised menu item is reported with id 0.
        int id = 0;
        if (item.getItemId() == R.id.photo) {
            id = R.string.Choose_Photo;
        } else if (item.getItemId() == R.id.video) {
            id = R.string.Choose_Video;
        }
        fragment.listener.onItemSelected(id, this.view);
        return false;
    }
}
