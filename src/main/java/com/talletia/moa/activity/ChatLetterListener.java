/*
 * Moves SelectFriendsChatActivity's list to the first friend under the touched letter and briefly
 * shows that letter in the activity's toast view.
 */
package com.talletia.moa.activity;

import android.widget.TextView;

import com.talletia.moa.view.LetterListView;

class ChatLetterListener implements LetterListView.OnLetterChangedListener {

    @Override
    public void onLetterChanged(char letter, int lastIndex) {
        // If letterPositions is null, or has no entry for the letter, the touch does nothing.
        if (activity.letterPositions != null && activity.letterPositions.get(String.valueOf(letter)) != null) {
            int index = activity.letterPositions.get(String.valueOf(letter));
            // The stored position is offset by one, so a letter mapped to 4 selects row 5.
            activity.listView.setSelection(index + 1);
            TextView alertView = (TextView) activity.toast.getView();
            alertView.setText(String.valueOf(letter));
            activity.toast.show();
        }
    }

	ChatLetterListener(SelectFriendsChatActivity parent) {
		activity = parent;
	}

	final SelectFriendsChatActivity activity;
}
