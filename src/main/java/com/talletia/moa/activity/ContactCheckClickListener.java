/*
 * Toggles the selection of the friend whose row position is stored in the clicked view's tag. New
 * selections are capped at 29, and the count on the confirm button is refreshed after each click.
 */
package com.talletia.moa.activity;

import android.view.View;
import android.widget.Toast;

import com.talletia.moa.R;

class ContactCheckClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int position = Integer.parseInt(v.getTag().toString());
        Object friend = activity.adapter.getItem(position);
        // Only adding is capped. A friend who is already selected skips the limit check and goes
        // straight to adapter.onClick.
        if (!activity.adapter.getSelectedFriends().contains(friend)) {
            if (activity.adapter.getSelectedFriends().size() == 29) {
                Toast.makeText(activity, activity.getString(R.string.toast_group_chat_max_select, 29),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        activity.adapter.onClick(position);
        // Shows the selected count against the same limit of 29, for example 3 of 29.
        activity.checkedOkButton.setText(String.format(activity.getString(R.string.str_contact_checked_count), activity.adapter.getSelectedFriends().size(), 29));
    }

	ContactCheckClickListener(SelectFriendsShareActivity parent) {
		activity = parent;
	}

	final SelectFriendsShareActivity activity;
}
