/*
 * Lists past meetings for the current user, each row showing the start time and a comma-joined
 * list of member names or numbers. loadHistory reads the history from ChatDatabaseHelper and posts
 * an empty message to MeetHistoryHandler, which then calls notifyDataSetChanged. The constructor
 * runs loadHistory once, so the list is filled as soon as the adapter is built.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.model.MeetHisModel;
import com.talletia.moa.model.MeetMember;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MeetHistoryAdapter extends BaseAdapter {
    /**
     * Field initializers run before the constructor body, so the handler already exists when the
     * constructor calls loadHistory; Handler's no-argument constructor binds to the creating
     * thread's Looper, so the adapter must be built on a thread that has one.
     */
    Handler handler = new MeetHistoryHandler(this);
    private Context context;
    private List<MeetHisModel> histories;

    public MeetHistoryAdapter(Context context) {
        this.context = context;
        histories = new ArrayList<MeetHisModel>();
        loadHistory();
    }

    public void loadHistory() {
        // Replaces the whole list with a new query for the current user id instead of merging into
        // the old one.
        histories = ChatDatabaseHelper.getInstance(context).getMeetHistory(UserInfo.getInstance().getUserId());
        // The refresh is posted rather than called directly, so it runs on the handler's thread
        // after the current work finishes.
        handler.sendEmptyMessage(0);
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeetHisModel model = histories.get(position);
        HistoryViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lv_meet_history_item, null);
            holder = new HistoryViewHolder(convertView);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        if (model.getMembers() != null) {
            // Each member adds a leading comma plus its name, or its number when the name is
            // blank; deleteCharAt(0) drops the first comma, so ",Ann,1001" becomes "Ann,1001".
            StringBuffer sb = new StringBuffer();
            for (MeetMember member : model.getMembers()) {
                sb.append("," + (BaseUtil.isBlankStr(member.getConfName()) ? member.getConfTelnum() : member.getConfName()));
            }
            if (sb.length() > 0) {
                holder.membersView.setText(context.getString(R.string.str_meet_his_member, sb.deleteCharAt(0)));
            }
        }
        // The start date is formatted by BaseUtil.formatDateSlash and inserted into the time
        // template with String.format.
        holder.timeView.setText(String.format(context.getString(R.string.str_meet_his_time), BaseUtil.formatDateSlash(model.getStartDate())));

        return convertView;
    }

    class HistoryViewHolder {
        private TextView timeView;
        private TextView membersView;

        public HistoryViewHolder(View contentView) {
            timeView = (TextView) contentView.findViewById(R.id.tv_meet_time);
            membersView = (TextView) contentView.findViewById(R.id.tv_meet_members);
            contentView.setTag(this);
        }
    }

}
