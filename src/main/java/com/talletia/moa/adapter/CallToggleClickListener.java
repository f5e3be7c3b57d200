/*
 * Reacts to a tap on a meeting member's call button by sending a control code to the meeting
 * service and redrawing the member list.
 */
package com.talletia.moa.adapter;

import android.view.View;

import com.talletia.moa.model.MeetMember;

class CallToggleClickListener implements View.OnClickListener {

    final MeetMemberAdapter2 adapter;
    final MeetMember member;
    final int position;

    CallToggleClickListener(MeetMemberAdapter2 adapter, MeetMember member, int position) {
        this.adapter = adapter;
        this.member = member;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int mode;
        // Status "4" picks code 8; any other status, null included, picks 7.
        if ("4".equals(member.getStatus())) {

            mode = 8;
        } else {

            mode = 7;
        }
        adapter.meetService.sendCtrlMsg(mode, position);
        // MeetMemberAdapter2.getView disables the call button while this type is 7 or 8.
        member.setType(mode);
        adapter.notifyDataSetChanged();
    }
}
