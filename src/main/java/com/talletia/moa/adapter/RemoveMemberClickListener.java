/*
 * Removes the bound member from MeetMemberAdapter2 when its remove button is tapped; removeMember
 * drops both the member and its number, then redraws.
 */
package com.talletia.moa.adapter;

import android.view.View;

import com.talletia.moa.model.MeetMember;

class RemoveMemberClickListener implements View.OnClickListener {

    final MeetMemberAdapter2 adapter;
    final MeetMember member;

    RemoveMemberClickListener(MeetMemberAdapter2 adapter, MeetMember member) {
        this.adapter = adapter;
        this.member = member;
    }

    @Override
    public void onClick(View v) {
        adapter.removeMember(member);
    }
}
