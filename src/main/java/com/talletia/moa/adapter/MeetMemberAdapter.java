/*
 * Adapter for choosing meeting members. setMembers stores the full list and reruns the filter with
 * the current keyword. filter either shows every member at once, or starts a
 * MeetMemberFilterThread that matches in the background and posts its result back. Both paths end
 * in MeetMemberHandler, which replaces displayedMembers and refreshes the list. letterPositions
 * maps each pinyin initial to the first displayed row with that initial; positionOf uses it to
 * jump to a letter, and getView uses it to decide which rows show a letter header.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talletia.moa.R;
import com.talletia.moa.activity.MeetSelActivity;
import com.talletia.moa.model.MeetMember;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToolPackages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetMemberAdapter extends BaseAdapter {
    /**
     * MeetMemberHandler calls the no-argument Handler constructor, so it binds to the Looper of
     * the thread that builds this adapter; filter results are applied on that thread.
     */
    Handler handler = new MeetMemberHandler(this);

    private Context context;

    private String keyword;

    private MeetMemberFilterThread filterThread;

    private List<MeetMember> allMembers;

    List<MeetMember> displayedMembers;

    /**
     * Maps an initial to the index of its first row in displayedMembers. A finished filter thread
     * replaces the whole map rather than editing it.
     */
    private Map<Character, Integer> letterPositions;

    public MeetMemberAdapter(Context context) {
        this.context = context;
        displayedMembers = new ArrayList<MeetMember>();
        allMembers = new ArrayList<MeetMember>();
        letterPositions = new HashMap<Character, Integer>();
    }

    public void setMembers(List<MeetMember> members) {
        allMembers.clear();
        // The members are copied into this adapter's own list, so later changes to the caller's
        // list are not seen until setMembers is called again.
        allMembers.addAll(members);
        // keyword starts as null, which TextUtils.isEmpty treats as empty, so the first setMembers
        // call shows every member.
        filter(keyword);
    }

    /**
     * filter the chat member with keyword
     * 
     * @param keyword
     */
    public void filter(String keyword) {
        letterPositions.clear();
        this.keyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            // The loop runs backwards so the lowest index wins for each initial. For example, if
            // rows 2 and 5 both start with 'B', 5 is stored first and then overwritten by 2.
            for (int i = allMembers.size() - 1; i >= 0; i--) {
                letterPositions.put(allMembers.get(i).getPyNameStart(), i);
            }

            // The full list is queued to the handler, which copies it into displayedMembers, so
            // the display changes only when that message is handled, even when this call is made
            // on the handler's own thread.
            handler.obtainMessage(0, allMembers).sendToTarget();
        } else {
            // A running filter is told to stop before a new one starts, so an old keyword's
            // results are not shown after the new one's.
            if (filterThread != null) {
                filterThread.running = false;
            }
            filterThread = new MeetMemberFilterThread();
            filterThread.start();
        }

    }

    /**
     * get the first position of the given initial letter, or 0
     * 
     * @param letter
     * @return
     */

    public int positionOf(Character letter) {
        // An initial with no rows gives 0, which is the top of the list.
        return letterPositions.containsKey(letter) ? letterPositions
                .get(letter) : 0;
    }

    @Override
    public int getCount() {
        return displayedMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void bindNameItem(MeetMember meetMember,
            MeetMemberViewHolder holder) {
        /**
         * the name
         */
        holder.nameView.setText(ToolPackages.changeStrIndexStyle(meetMember
                .getConfName(), keyword));

        /**
         * the telnumber
         */
        holder.telnumView.setText(ToolPackages.changeStrIndexStyle(meetMember
                .getConfTelnum(), keyword));

        /**
         * clear the left icon
         */
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The name icon is cleared and the phone icon is set, so a row recycled from a department
        // binding does not keep that binding's icons.
        holder.telnumView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_phone_no_wx_local_type, 0, 0, 0);
        holder.checkToggle.setTextOff("");
        holder.checkToggle.setTextOn("");
        holder.textContainer.setVisibility(View.VISIBLE);
        holder.friendTextView.setVisibility(View.GONE);
    }

    /**
     * bind department item
     * 
     * @param meetMember
     * @param holder
     */

    private void bindDepartmentItem(MeetMember meetMember,
            MeetMemberViewHolder holder) {
        String departID = "";
        if (meetMember.getConfId().contains("@")) {
            departID = meetMember.getConfId().split("@")[0];
        } else {
            departID = meetMember.getConfId();
        }
        /**
         * the name
         */
        holder.nameView.setText(ToolPackages.changeStrIndexStyle(meetMember
                .getConfName(), keyword));

        /**
         * the departments
         */
        holder.telnumView.setText(meetMember.getDepartments());

        /**
         * company contact icon on the name
         */
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_qiyelianxiren, 0, 0, 0);
        // Clears the phone icon that a recycled name-type row may still carry.
        holder.telnumView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.nameView.setPadding(4, 4, 4, 4);
        holder.checkToggle.setTextOff("");
        holder.checkToggle.setTextOn("");
        holder.textContainer.setVisibility(View.VISIBLE);
        holder.friendTextView.setVisibility(View.GONE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeetMemberViewHolder holder;
        View itemView = convertView;
        if (convertView == null) {
            itemView = LinearLayout.inflate(context,
                    R.layout.lv_contact_sel_item, null);
            holder = new MeetMemberViewHolder(itemView);
        } else {
            holder = (MeetMemberViewHolder) itemView.getTag();
        }
        holder.avatarView.setVisibility(View.VISIBLE);
        MeetMember member = displayedMembers.get(position);

        // Friend types 0 and 3 are bound as name-and-number rows; every other type is bound as a
        // department row.
        int type = member.getFriendType();
        if (type == 0 || type == 3) {
            bindNameItem(member, holder);
        } else {
            bindDepartmentItem(member, holder);
        }

        String userName = BaseUtil.imgDir + member.getConfId() + ".temp";

        // The head image is looked up by the full conf id, including any part after "@".
        HeadImageLoader.displayBigHead(member.getConfId(), holder.avatarView,
                context);
        /** bind letter */
        Integer integer = letterPositions.get(member.getPyNameStart());
        // Only the row recorded as first for its initial shows the header. For example, with 'C'
        // mapped to 4, row 4 shows "C" while later C rows hide it.
        if (integer == null || integer != position) {
            holder.alphaView.setVisibility(View.GONE);
        } else {
            /** favourite friends header */
            if ("$".equals("" + member.getPyNameStart())) {
                Drawable drawable = context.getResources().getDrawable(
                        R.drawable.icon_star);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.alphaView.setCompoundDrawables(drawable, null, null,
                        null);
                holder.alphaView.setText(context
                        .getString(R.string.str_favourite_friend));
            } else {
                holder.alphaView.setText(String.valueOf(member.getPyNameStart()));
                holder.alphaView.setVisibility(View.VISIBLE);
            }
        }

        // The toggle mirrors the shared selection, keyed by telephone number; without a selection
        // handler, every toggle is off.
        holder.checkToggle.setChecked(MeetSelActivity.selectionHandler != null
                && MeetSelActivity.selectionHandler.isSelected(member
                        .getConfTelnum()));
        return itemView;
    }

    class MeetMemberViewHolder {
        TextView alphaView;

        TextView nameView;

        TextView telnumView;

        TextView friendTextView;

        ImageView avatarView;

        View textContainer;

        ToggleButton checkToggle;

        public MeetMemberViewHolder(View view) {
            alphaView = (TextView) view.findViewById(R.id.alpha);
            nameView = (TextView) view.findViewById(R.id.tv_phone_name);
            telnumView = (TextView) view.findViewById(R.id.tv_telnum);
            friendTextView = (TextView) view.findViewById(R.id.tv_f_txt);
            avatarView = (ImageView) view.findViewById(R.id.iv_header);
            checkToggle = (ToggleButton) view.findViewById(R.id.iv_check);
            textContainer = view.findViewById(R.id.ll_txt);
            view.setTag(this);
        }
    }

    class MeetMemberFilterThread extends Thread {
        /**
         * Cleared by filter when a newer filter replaces this one. The loop below checks it and
         * stops early, and the posted runnable checks it before applying results.
         */
        private boolean running = true;

        // Taken on the UI thread when the filter starts: the worker reads its own copy of the
        // members and keyword, and builds its own letter index, so setMembers and getView never
        // meet it half done.
        private final List<MeetMember> members = new ArrayList<MeetMember>(allMembers);

        private final String keyword = MeetMemberAdapter.this.keyword;

        private final Map<Character, Integer> positions = new HashMap<Character, Integer>();

        @Override
        public void run() {
            // A member is kept when its name, pinyin name or number contains the keyword ignoring
            // case, or when fuzzyContains matches the pinyin name.
            List<MeetMember> filtered = new ArrayList<MeetMember>();
            for (int i = 0; i < members.size(); i++) {
                if (!running) {
                    return;
                }

                if (BaseUtil.containsIgnoreCase(members.get(i)
                        .getConfName(), keyword)
                        || BaseUtil.containsIgnoreCase(members.get(i)
                                .getConfPyName(), keyword)
                        || BaseUtil.containsIgnoreCase(members.get(i)
                                .getConfTelnum(), keyword)
                        || BaseUtil.fuzzyContains(members.get(i)
                                .getConfPyName(), keyword)) {
                    filtered.add(members.get(i));
                    /** bind letter */
                    Character ch = members.get(i).getPyNameStart();
                    // filtered.size() - 1 is the index of the member just added, so only the first
                    // match per initial is recorded. For example, if the third match is the first
                    // 'D', D maps to 2.
                    if (!positions.containsKey(ch)) {
                        positions.put(ch, filtered.size() - 1);
                    }
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // On the UI thread: a filter stopped while it finished, or one that an empty
                    // keyword has replaced, shows nothing; the latest shows its list with its index.
                    if (running && keyword.equals(MeetMemberAdapter.this.keyword)) {
                        letterPositions = positions;
                        // handleMessage is called directly inside this runnable, so the new index
                        // and the new list take effect in the same step, with no queued message in
                        // between.
                        handler.handleMessage(handler.obtainMessage(0, filtered));
                    }
                }
            });
        }

    }
}
