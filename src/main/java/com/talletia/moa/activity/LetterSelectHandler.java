package com.talletia.moa.activity;

import android.widget.TextView;
import android.widget.Toast;

import com.talletia.moa.view.LetterListView;

/**
 * Scrolls the friends list to the first entry of the touched letter and shows the letter in the
 * overlay toast.
 */
class LetterSelectHandler implements LetterListView.OnLetterChangedListener {

	final MyFriendsActivity activity;
	final Toast toast;

	LetterSelectHandler(MyFriendsActivity activity, Toast toast) {
		this.activity = activity;
		this.toast = toast;
	}

	@Override
	public void onLetterChanged(char letter, int index) {
		int position = activity.contactAdapter.positionForLetter(letter);
		if (position >= 0) {
			activity.contactsList.setSelection(position);
		}
		TextView overlay = (TextView) toast.getView();
		overlay.setText(String.valueOf(letter));
		toast.show();
	}
}
