/*
 * UI-thread Runnable posted by GroupInfoRefresher that writes the member count and group name into
 * the chat title. A count of 0 hides the count view, although its text is still set. A null group
 * or blank name falls back to the default group chat title string.
 */
package com.talletia.moa.activity;

import android.view.View;
import android.widget.TextView;

import com.talletia.bms.model.GroupBean;
import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;

class GroupInfoTitleUpdater implements Runnable {

    final GroupInfoRefresher parent;

    final int count;

    final GroupBean group;

    GroupInfoTitleUpdater(GroupInfoRefresher parent, int count, GroupBean group) {
        this.parent = parent;
        this.count = count;
        this.group = group;
    }

    @Override
    public void run() {
        TextView countView = (TextView) parent.activity.findViewById(R.id.tv_count);
        if (count == 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
        }
        // The count is formatted into the str_group_chat_title_count resource; for example, 5
        // members fills that string with 5.
        countView.setText(parent.activity.getString(R.string.str_group_chat_title_count, count));
        if (group == null || BaseUtil.isBlankStr(group.getName())) {
            ((TextView) parent.activity.findViewById(R.id.tv_name)).setText(R.string.str_group_chat_title);
        } else {
            ((TextView) parent.activity.findViewById(R.id.tv_name)).setText(group.getName());
        }
    }

}
