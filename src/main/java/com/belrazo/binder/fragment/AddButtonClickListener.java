/*
 * Click handler for the add-page button: posts an event with code 160 on the shared bus, carrying
 * the Integer 160 as its extra.
 */
package com.belrazo.binder.fragment;

import android.view.View;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;

class AddButtonClickListener implements View.OnClickListener {

    final AddViewFragment fragment;

    AddButtonClickListener(AddViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Event event = new Event(160);
        // The extra sets this post apart from the other code-160 posts in AddViewFragment and the
        // popup menu listeners, which leave extra null.
        event.setExtra(Integer.valueOf(160));
        SharedInstances.getSharedInstance().post(event);
    }
}
