/*
 * Reacts to a tap on a meeting member's mute button by sending a control code to the meeting
 * service and redrawing the member list.
 */
package com.talletia.moa.adapter;

import android.view.View;

import com.talletia.moa.model.MeetMember;

class MuteToggleClickListener implements View.OnClickListener {

    final MeetMemberAdapter2 adapter;
    final MeetMember member;
    final int position;

    MuteToggleClickListener(MeetMemberAdapter2 adapter, MeetMember member, int position) {
        this.adapter = adapter;
        this.member = member;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int mode;
        // Status "5" picks code 6; any other status, null included, picks 5.
        if ("5".equals(member.getStatus())) {

            mode = 6;
        } else {

            mode = 5;
        }
        adapter.meetService.sendCtrlMsg(mode, position);
        // MeetMemberAdapter2.getView disables the mute button while this type is 5 or 6.
        member.setType(mode);
        adapter.notifyDataSetChanged();
    }
}
