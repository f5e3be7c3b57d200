/*
 * Loads the chat background drawable through BaseUtil in run. loadedCallback applies it to the
 * message list and keeps it in the activity's chatBackground field.
 */
package com.talletia.moa.activity;

import android.graphics.drawable.Drawable;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.util.BaseUtil;

class ChatBackgroundLoader implements ResultTask {
    private final PUserChatingActivity activity;

    ChatBackgroundLoader(PUserChatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object run() {
        return BaseUtil.getChatBackground(activity);
    }

    @Override
    public void loadedCallback(Object data) {
        // A null result, or a list view that is not yet set, leaves both the background and
        // chatBackground unchanged.
        if (data != null) {
            if (activity.msgListView != null) {
                // The cast assumes run returned a Drawable.
                activity.chatBackground = (Drawable) data;
                activity.msgListView.setBackgroundDrawable(activity.chatBackground);
            }

        }
    }
}
