/*
 * Handles the contact-filter popup buttons: it closes the popup and, only when a different button
 * from the current one is tapped, highlights it, clears the search box, reloads by type and saves
 * the type as contacts_tag.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.R;
import com.talletia.moa.util.Preferences;

class FriendsPopupClickListener implements View.OnClickListener {

	final FriendsActivity activity;

	FriendsPopupClickListener(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.popupWindow.isShowing())
			activity.popupWindow.dismiss();
		if (!activity.selectedView.equals(v)) {
			activity.highlightView(v);
			activity.searchEditText.setText("");
			switch (v.getId()) {
			// Type codes are -1 for all contacts, 1 for the ixin friends button and 0 for local
			// contacts, and FriendsLoadCallback reads the same tag back.
			case R.id.pop_all_contacts_button:
				activity.loadFriendsByType(-1);
				Preferences.putEncryptedString("contacts_tag", "-1");
				break;
			case R.id.pop_ixin_friends_button:
				activity.loadFriendsByType(1);
				Preferences.putEncryptedString("contacts_tag", "1");
				break;
			case R.id.pop_local_contacts_button:
				activity.loadFriendsByType(0);
				Preferences.putEncryptedString("contacts_tag", "0");
				break;
			default:
				break;
			}
		}
	}
}
