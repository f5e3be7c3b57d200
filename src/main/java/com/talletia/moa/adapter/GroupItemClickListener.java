/*
 * Opens GroupChatSettingActivity for the bound group when a group row's head area is tapped,
 * passing is_fix_group as true and the group id under "jid", using the adapter's context.
 */
package com.talletia.moa.adapter;

import android.content.Intent;
import android.view.View;

import com.talletia.bms.model.GroupBean;
import com.talletia.moa.activity.GroupChatSettingActivity;

class GroupItemClickListener implements View.OnClickListener {

    final GroupAdapter adapter;
    final GroupBean group;

    GroupItemClickListener(GroupAdapter adapter, GroupBean group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, GroupChatSettingActivity.class);
        intent.putExtra("is_fix_group", true);
        intent.putExtra("jid", group.getGroupId());
        adapter.context.startActivity(intent);
    }
}
