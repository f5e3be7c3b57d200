/*
 * UI-thread Runnable posted by MemberCheckTask after the membership check passes; it sets the chat
 * title's member count and group name. Its logic matches GroupInfoTitleUpdater: 0 hides the count
 * view, and a null group or blank name shows the default title.
 */
package com.talletia.moa.activity;

import android.view.View;
import android.widget.TextView;

import com.talletia.bms.model.GroupBean;
import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;

class GroupTitleUpdater implements Runnable {

    final MemberCheckTask parent;

    final int count;

    final GroupBean group;

    GroupTitleUpdater(MemberCheckTask parent, int count, GroupBean group) {
        this.parent = parent;
        this.count = count;
        this.group = group;
    }

    @Override
    public void run() {
        TextView countView = (TextView) parent.activity.findViewById(R.id.tv_count);
        // Hiding the view at 0 means a group with no stored members shows only its name.
        if (count == 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
        }
        countView.setText(parent.activity.getString(R.string.str_group_chat_title_count, count));
        if (group == null || BaseUtil.isBlankStr(group.getName())) {
            ((TextView) parent.activity.findViewById(R.id.tv_name)).setText(R.string.str_group_chat_title);
        } else {
            ((TextView) parent.activity.findViewById(R.id.tv_name)).setText(group.getName());
        }
    }

}
