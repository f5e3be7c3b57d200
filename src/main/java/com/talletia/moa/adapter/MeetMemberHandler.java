/*
 * Applies a member list sent by MeetMemberAdapter on the handler's thread. msg.obj must be a List
 * of MeetMember. Its items replace the whole contents of displayedMembers, and then the list is
 * refreshed.
 */
package com.talletia.moa.adapter;

import android.os.Handler;
import android.os.Message;

import com.talletia.moa.model.MeetMember;

import java.util.List;

class MeetMemberHandler extends Handler {

    final MeetMemberAdapter owner;

    MeetMemberHandler(MeetMemberAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.displayedMembers.clear();
        owner.displayedMembers.addAll((List<MeetMember>) msg.obj);
        owner.notifyDataSetChanged();
    }

}
