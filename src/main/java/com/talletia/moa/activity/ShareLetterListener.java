/*
 * Moves SelectFriendsShareActivity's friend list to the first friend under the touched letter and
 * briefly shows that letter in the overlay toast.
 */
package com.talletia.moa.activity;

import android.widget.TextView;

import com.talletia.moa.view.LetterListView;

class ShareLetterListener implements LetterListView.OnLetterChangedListener {

    @Override
    public void onLetterChanged(char letter, int lastIndex) {
        // If letterIndexMap is null, or has no entry for the letter, the touch does nothing.
        if (activity.letterIndexMap != null && activity.letterIndexMap.get(String.valueOf(letter)) != null) {
            int index = activity.letterIndexMap.get(String.valueOf(letter));
            // The stored position is offset by one, so a letter mapped to 4 selects row 5.
            activity.friendListView.setSelection(index + 1);
            TextView alertView = (TextView) activity.overlayToast.getView();
            alertView.setText(String.valueOf(letter));
            activity.overlayToast.show();
        }
    }

	ShareLetterListener(SelectFriendsShareActivity parent) {
		activity = parent;
	}

	final SelectFriendsShareActivity activity;
}
