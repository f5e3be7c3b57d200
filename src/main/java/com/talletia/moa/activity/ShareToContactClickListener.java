/*
 * Opens a chat with the chosen contact from SelectFriendsShareActivity and finishes the share
 * screen. Before that, the shared status is prefixed with the note taken from the clicked view's
 * tag.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;

class ShareToContactClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        String content = v.getTag().toString();
        // A note that is not blank gets the message_desc string in front. A blank note is kept as
        // it is, so the status ends up with a leading space.
        if (!"".equals(content.trim())) {
            content = String.format(activity.getString(R.string.message_desc)) + content;
        }
        Intent intent = new Intent(activity, ChattingActivity.class);
        intent.putExtra("name", model.getName());
        intent.putExtra("jid", model.getUri());
        intent.putExtra("number", model.getPhone());
        // Changes the activity's own shareStatus before it is put into the intent. With note "hi"
        // and status S, the result is the message_desc text, then "hi S".
        activity.shareStatus.setValue(content + " " + activity.shareStatus.getValue());
        intent.putExtra("send_msg_content_share", activity.shareStatus);
        activity.startActivity(intent);
        activity.finish();
    }

	ShareToContactClickListener(SelectFriendsShareActivity parent, ContactsFriendsModel contact) {
		activity = parent;
		model = contact;
	}

	final SelectFriendsShareActivity activity;

	final ContactsFriendsModel model;
}
