/*
 * Scrolls ShareMsgActivity's friend list to the position the adapter gives for the touched letter
 * and briefly shows the letter. The position is used exactly as the adapter returns it, with no
 * offset.
 */
package com.talletia.moa.activity;

import android.widget.TextView;

import com.talletia.moa.view.LetterListView;

class ShareMsgLetterListener implements LetterListView.OnLetterChangedListener {

    @Override
    public void onLetterChanged(char letter, int lastIndex) {
        int position = activity.contactAdapter.getPositionForLetter(letter);
        activity.friendList.setSelection(position);
        ((TextView) activity.overlayToast.getView()).setText(String.valueOf(letter));
        activity.overlayToast.show();
    }

    ShareMsgLetterListener(ShareMsgActivity parent) {
        activity = parent;
    }

    final ShareMsgActivity activity;

}
