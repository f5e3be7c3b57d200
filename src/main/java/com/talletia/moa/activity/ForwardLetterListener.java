/*
 * Scrolls the forward list to the section for the given letter and flashes that letter in the
 * activity's shared toast.
 */
package com.talletia.moa.activity;

import android.widget.TextView;

import com.talletia.moa.view.LetterListView;

class ForwardLetterListener implements LetterListView.OnLetterChangedListener {

	final ForwardMsgActivity activity;

	ForwardLetterListener(ForwardMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLetterChanged(char letter, int position) {
		int sectionPosition = activity.adapter.getPositionForLetter(letter);
		activity.listView.setSelection(sectionPosition);
		((TextView) activity.toast.getView()).setText(String.valueOf(letter));
		activity.toast.show();
	}
}
