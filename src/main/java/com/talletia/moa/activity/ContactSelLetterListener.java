/*
 * Scrolls the contact list to the row that the adapter's positionOf returns for the letter touched
 * on the side index. It then shows that letter in the activity's toast, whose view must be a
 * TextView.
 */
package com.talletia.moa.activity;

import android.widget.TextView;

import com.talletia.moa.view.LetterListView;

class ContactSelLetterListener implements LetterListView.OnLetterChangedListener {
    final ContactSelActivity activity;
    ContactSelLetterListener(ContactSelActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onLetterChanged(char letter, int position) {
        int listPosition = activity.adapter.positionOf(letter);
        activity.listView.setSelection(listPosition);
        TextView mTextView = (TextView) activity.toast.getView();
        mTextView.setText(String.valueOf(letter));
        activity.toast.show();
    }
}
