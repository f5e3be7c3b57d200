/*
 * When the letter bar changes, jumps the friend list to the row stored for that letter and flashes
 * the letter in the overlay toast.
 */
package com.talletia.moa.activity;

import android.widget.TextView;

import com.talletia.moa.view.LetterListView;

class LetterSelectionListener implements LetterListView.OnLetterChangedListener {

    private final BolckFriendsActivity activity;

    LetterSelectionListener(BolckFriendsActivity bolckFriendsActivity) {
        this.activity = bolckFriendsActivity;
    }

    @Override
    public void onLetterChanged(char letter, int position) {
        // A null index map, or a letter with no entry, leaves the list and the toast untouched.
        if (activity.letterIndex != null
                && activity.letterIndex.get(String.valueOf(letter)) != null) {
            int position2 = activity.letterIndex.get(String.valueOf(letter));

            // Selects one row past the stored index: a letter mapped to 12 selects row 13.
            activity.friendListView.setSelection(position2 + 1);
            // The overlay toast's view must be a TextView for this cast.
            TextView textView = (TextView) activity.overlayToast.getView();
            textView.setText(String.valueOf(letter));
            activity.overlayToast.show();
        }
    }
}
