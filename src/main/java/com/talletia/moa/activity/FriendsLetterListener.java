/*
 * Scrolls the friends list to the first row for the given letter using the activity's
 * letter-to-position map, then shows the letter in a toast.
 */
package com.talletia.moa.activity;

import android.widget.TextView;

import com.talletia.moa.view.LetterListView;

class FriendsLetterListener implements LetterListView.OnLetterChangedListener {

	final FriendsActivity activity;

	FriendsLetterListener(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLetterChanged(char letter, int chardPositon) {
		// If the map is not built or has no entry for the letter, it returns before scrolling or
		// showing the toast.
		if (activity.letterPositions == null
				|| activity.letterPositions.get(String.valueOf(letter)) == null)
			return;
		int position = activity.letterPositions.get(String.valueOf(letter));
		// Any header count adds an offset of one, so a map value of 5 selects row 6.
		if (activity.listView.getHeaderViewsCount() > 0)
			activity.listView.setSelection(position + 1);
		else
			activity.listView.setSelection(position);
		((TextView) activity.toast.getView()).setText(String.valueOf(letter));
		activity.toast.show();
	}
}
