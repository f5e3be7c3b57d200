/*
 * Handles a tap in the per-contact operation dialog: the tapped view's tag is compared with fixed
 * action labels, the matching FriendsActivity action runs for the captured model, and the dialog
 * is then closed.
 */
package com.talletia.moa.activity;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;

class FriendItemClickListener implements AdapterView.OnItemClickListener {

	final FriendsActivity activity;
	final ContactsFriendsModel model;

	FriendItemClickListener(FriendsActivity activity,
			ContactsFriendsModel model) {
		this.activity = activity;
		this.model = model;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tags are checked in order against string resources and two literal labels; a tag that
		// matches none still closes the dialog with no action taken.
		if (activity.getResources().getString(R.string.str_puls_block_roaster)
				.equals(view.getTag())) {
			activity.showBlockDialog(model);
		} else if ("拨打网络电话".equals(view.getTag())) {
			activity.callContact(model);
		} else if ("普通电话".equals(view.getTag())) {
			activity.dialPhoneNumber(model);
		} else if (activity.getResources().getString(R.string.str_send_msg_btn)
				.equals(view.getTag())) {
			activity.openChat(model);
		} else if (activity
				.getResources()
				.getString(R.string.str_add_favourite_friend)
				.equals(view.getTag())
				|| activity
						.getResources()
						.getString(R.string.str_remove_favourite_friend)
						.equals(view.getTag())) {
			// Both the add and remove favourite labels lead to the same toggle, so the model's
			// current state, not the label, decides the direction.
			activity.toggleFavouriteFriend(model);
		} else if (activity.getResources().getString(R.string.str_remove_friend)
				.equals(view.getTag())) {
			activity.showRemoveDialog(model);
		}
		activity.operationDialog.dismiss();
	}
}
