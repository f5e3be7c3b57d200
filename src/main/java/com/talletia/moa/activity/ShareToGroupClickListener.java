/*
 * Opens the group chat for the chosen group from SelectGroupActivity and passes along the message
 * text given at construction. When a share status exists, it also passes that status with the tag
 * note prepended.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.view.View;

import com.talletia.bms.model.GroupBean;
import com.talletia.moa.R;

class ShareToGroupClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        String content = v.getTag().toString();
        // This local content hides the field of the same name. The field, this.content, is what
        // goes out as send_msg_content.
        if (!"".equals(content.trim())) {
            content = String.format(activity.getString(R.string.message_desc)) + content;
        }
        Intent intent = new Intent(activity.mContext, GroupChattingActivity.class);
        // With no group, the click does nothing.
        if (bean != null) {
            intent.putExtra("name", bean.getName());
            intent.putExtra("jid", bean.getGroupId());
            intent.putExtra("send_msg_content", this.content);
            if (activity.shareStatus != null) {
                activity.shareStatus.setValue(content + " " + activity.shareStatus.getValue());
                intent.putExtra("send_msg_content_share", activity.shareStatus);
            }
            activity.startActivity(intent);
            // Example: with fromFriend true and shareStatus null, the activity stays open. Every
            // other combination finishes it.
            if (!activity.fromFriend || activity.shareStatus != null) {
                activity.finish();
            }
        }
    }

    ShareToGroupClickListener(SelectGroupActivity parent, GroupBean group, String messageText) {
        activity = parent;
        bean = group;
        content = messageText;
    }

    final SelectGroupActivity activity;

    final GroupBean bean;

    final String content;
}
