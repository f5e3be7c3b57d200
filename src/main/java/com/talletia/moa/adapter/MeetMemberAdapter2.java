/*
 * Shows the members of the current meeting and their call controls, using lists taken from
 * MeetService. The telnums list runs beside the members list so that a number already present is
 * not added twice. Server member info is matched first by call number in updateMemberIds to assign
 * each member a mid, and later state updates are matched by that mid in updateMemberStates.
 * getView picks which buttons to show from the meeting state, the voip flag and the member status,
 * and binds click listeners that send control messages or remove the member.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.model.MeetMember;
import com.talletia.moa.service.MeetService;
import com.talletia.moa.util.BaseUtil;

import java.util.Collection;
import java.util.List;

import org.doubango.ngn.services.INgnHttpClientService.ConfMemberInfo;
import org.doubango.ngn.services.INgnHttpClientService.ConfMemberState;

public class MeetMemberAdapter2 extends BaseAdapter {
    /**
     * Package-private so the click listener classes can send control messages through it.
     */
    MeetService meetService;
    private Context context;
    private List<String> telnums;
    private List<MeetMember> members;

    public MeetMemberAdapter2(Context context) {
        this.context = context;
        this.meetService = MeetService.getInstance();
        // The adapter adds to and removes from whatever lists the service returns here.
        telnums = meetService.getTelnums();
        members = meetService.getMembers();
    }


    /**
     * Each server entry gives its mid to the first member whose number is a substring of the
     * entry's call number, so callno "861001" matches member number "1001"; the list is not
     * redrawn here.
     */
    public void updateMemberIds(List<ConfMemberInfo> memberInfos) {

        for (ConfMemberInfo memberInfo : memberInfos) {
            for (MeetMember meetMember : members) {
                if (memberInfo.getCallno().contains(meetMember.getConfTelnum())) {
                    meetMember.setMid(memberInfo.getMid());
                    break;
                }
            }
        }

    }

    /**
     * Only members whose mid was assigned by updateMemberIds can match; states are copied by mid
     * equality and the list is redrawn once afterwards.
     */
    public void updateMemberStates(ConfMemberState confMemberState) {

        List<ConfMemberInfo> memberInfos = confMemberState.getMembers();
        for (ConfMemberInfo memberInfo : memberInfos) {
            for (MeetMember meetMember : members) {
                if (memberInfo.getMid().equals(meetMember.getMid())) {
                    meetMember.setStatus(memberInfo.getState());
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    public List<MeetMember> getMembers() {
        return members;
    }

    /**
     * Checks the number list, which holds the number of every member added through this adapter.
     */
    public boolean containsTelnum(String telnum) {
        return telnums.contains(telnum);
    }

    /**
     * A number already present is ignored; nothing is redrawn here, so the caller has to call
     * notifyDataSetChanged.
     */
    public void addMember(MeetMember member) {
        if (!telnums.contains(member.getConfTelnum())) {
            telnums.add(member.getConfTelnum());
            members.add(member);
        }
    }

    /**
     * Skips numbers already present, including duplicates within newMembers, and redraws once
     * after the loop.
     */
    public void addMembers(Collection<MeetMember> newMembers) {
        for (MeetMember member : newMembers) {
            if (!telnums.contains(member.getConfTelnum())) {
                telnums.add(member.getConfTelnum());
                members.add(member);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the member by equals and the first matching entry of its number, keeping the two
     * lists in step.
     */
    public void removeMember(MeetMember member) {
        members.remove(member);
        telnums.remove(member.getConfTelnum());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MeetMember member = members.get(position);
        MemberViewHolder holder = null;
        // A new row gets its holder from MemberViewHolder, which tags the view with it; a reused
        // row reads it back through getTag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lv_meet_cur_item, null);
            holder = new MemberViewHolder(convertView);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        // A blank name shows a fixed string resource instead.
        if (BaseUtil.isBlankStr(member.getConfName())) {
            holder.nameView.setText(R.string.str_undown);
        } else {
            holder.nameView.setText(member.getConfName());
        }
        holder.telnumView.setText(member.getConfTelnum());

        final String status = member.getStatus();
        System.out.println(member.getConfTelnum() + "---state:" + status);
        // control type last sent for this member
        int controlType = member.getType();

        // All three buttons are enabled first because rows are reused; the switch then disables
        // mute for types 5 and 6 and call for types 7 and 8, while -1 and any other type leave all
        // enabled.
        holder.muteButton.setEnabled(true);
        holder.callButton.setEnabled(true);
        holder.removeButton.setEnabled(true);
        switch (controlType) {
            case -1: {
                holder.muteButton.setEnabled(true);
                holder.callButton.setEnabled(true);
                holder.removeButton.setEnabled(true);
                break;
            }

            case 5: {
                holder.muteButton.setEnabled(false);
                break;
            }


            case 6: {
                holder.muteButton.setEnabled(false);
                break;
            }

            case 7: {
                holder.callButton.setEnabled(false);
                break;
            }

            case 8: {
                holder.callButton.setEnabled(false);
                break;
            }

            default:
                break;
        }

        // Checked in order: before the meeting starts only remove shows; without a voip call
        // nothing shows; blank status shows call and remove; "4" and "5" show call and mute with
        // different mute icons; "21" shows only the ring text; "18" and "20" show nothing; any
        // other status shows the call icon and remove.
        if (!meetService.isStartMeet()) {
            holder.callButton.setVisibility(View.GONE);
            holder.muteButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.ringView.setVisibility(View.GONE);
        } else if (!meetService.isVoipCall()) {
            holder.callButton.setVisibility(View.GONE);
            holder.muteButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);
            holder.ringView.setVisibility(View.GONE);
        } else if (BaseUtil.isBlankStr(status)) {
            holder.ringView.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.muteButton.setVisibility(View.GONE);
        } else if ("4".equals(status)) {
            holder.callButton.setVisibility(View.VISIBLE);
            holder.muteButton.setVisibility(View.VISIBLE);
            holder.ringView.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);
            holder.callButton.setBackgroundResource(R.drawable.icon_meet_hangup_selector);
            holder.muteButton.setBackgroundResource(R.drawable.icon_meet_unmute_selector);
        } else if ("5".equals(status)) {
            holder.callButton.setVisibility(View.VISIBLE);
            holder.muteButton.setVisibility(View.VISIBLE);
            holder.ringView.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);
            holder.callButton.setBackgroundResource(R.drawable.icon_meet_hangup_selector);
            holder.muteButton.setBackgroundResource(R.drawable.icon_meet_mute_selector);
        } else if ("21".equals(status)) {
            holder.ringView.setVisibility(View.VISIBLE);
            holder.callButton.setVisibility(View.GONE);
            holder.muteButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);
        } else if ("18".equals(status) || "20".equals(status)) {
            holder.ringView.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.GONE);
            holder.muteButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);
        } else {
            holder.callButton.setBackgroundResource(R.drawable.icon_meet_call_selector);
            holder.callButton.setVisibility(View.VISIBLE);
            holder.muteButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.ringView.setVisibility(View.GONE);
        }

        // New listeners are bound on every pass so each captures the member and position this row
        // shows now.
        holder.removeButton.setOnClickListener(new RemoveMemberClickListener(this, member));
        holder.callButton.setOnClickListener(new CallToggleClickListener(this, member, position));
        holder.muteButton.setOnClickListener(new MuteToggleClickListener(this, member, position));

        return convertView;
    }

    /**
     * Caches the row's views and stores itself as the view's tag for reuse.
     */
    class MemberViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView telnumView;
        Button muteButton;
        Button callButton;
        Button removeButton;
        TextView ringView;

        public MemberViewHolder(View contentView) {
            avatarView = (ImageView) contentView.findViewById(R.id.iv_header);
            nameView = (TextView) contentView.findViewById(R.id.tv_meet_name);
            telnumView = (TextView) contentView.findViewById(R.id.tv_meet_telnum);
            ringView = (TextView) contentView.findViewById(R.id.tv_ring);
            muteButton = (Button) contentView.findViewById(R.id.btn_is_mute);
            callButton = (Button) contentView.findViewById(R.id.btn_call_hangup);
            removeButton = (Button) contentView.findViewById(R.id.btn_rm_member);
            contentView.setTag(this);
        }
    }

}
