/*
 * Forwards each click on a chat list row to launchAttachmentIntent with the row's position; the
 * view and the id are not used.
 */
package com.talletia.moa.activity;

import android.view.View;
import android.widget.AdapterView;

class ChatItemClickListener implements AdapterView.OnItemClickListener {
    private final PUserChatingActivity activity;

    ChatItemClickListener(PUserChatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.launchAttachmentIntent(position);
    }
}
