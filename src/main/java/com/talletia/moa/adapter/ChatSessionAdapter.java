/*
 * Feeds one list view with chat message sessions followed by groups, using messageCount to tell
 * where messages end and groups begin. setData replaces the items and the search keyword, and
 * getView reuses or inflates a row through SessionViewHolder before passing it to bindMessage or
 * bindGroup. Both binders fill up to four head images from member jids and set a name and a
 * description line. Callers set messageCount to match the data they hand to setData, since getView
 * reads both together.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.bms.model.GroupBean;
import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToolPackages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatSessionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds Message entries first, then GroupBean entries; a row whose entry is not the type its
     * position expects is left unbound.
     */
    private List<Object> items;
    private HashMap<Integer, Boolean> checkedStates;
    /**
     * Passed to ToolPackages.changeStrIndexStyle when group names are drawn.
     */
    private String keyword;
    /**
     * Number of leading items that are messages; with 5 items and messageCount 2, positions 0 and
     * 1 bind as messages and 2 to 4 as groups.
     */
    private int messageCount;


    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public ChatSessionAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<Object>();
        checkedStates = new HashMap<Integer, Boolean>();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not shown until setData runs again.
     */
    public void setData(List<Object> data, String keyword) {
        items.clear();
        items.addAll(data);
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void setChecked(int position, boolean checked) {
        checkedStates.put(position, checked);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever setData reorders or replaces
        // the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionViewHolder holder = null;
        // A new row gets its holder from SessionViewHolder, which tags the view with it; a reused
        // row gets the same holder back through getTag.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.lv_group_item,
                    null);
            holder = new SessionViewHolder(convertView);
        } else {
            holder = (SessionViewHolder) convertView.getTag();
        }

        // Reset on every bind because rows are reused; neither binder turns these views back on.
        holder.telnumView.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);

        // the first messageCount items are chat messages, the rest are groups
        if (position < messageCount) {
            Object tmpItem = getItem(position);
            if (tmpItem instanceof Message) {
                Message item = (Message) getItem(position);
                if (item != null) {
                    bindMessage(convertView, holder, item);
                }
            }
        } else {
            Object tmpItem = getItem(position);
            if (tmpItem instanceof GroupBean) {
                GroupBean item = (GroupBean) getItem(position);
                if (item != null) {
                    bindGroup(convertView, holder, item);
                }
            }
        }

        return convertView;
    }

    private void bindMessage(View convertView, SessionViewHolder holder,
                             Message message) {
        // Fills the head images before the name is worked out.
        bindMessageHeaders(holder, message);

        Map<String, String> map = message.getGroup();
        Set<String> set = map.keySet();
        boolean isFirst = true;
        // Joins the map's values with commas in key-set order, so values "Ann" and "Bo" give
        // "Ann,Bo".
        StringBuffer stringBuffer = new StringBuffer();
        for (String str : set) {
            if (isFirst) {
                stringBuffer.append(map.get(str));
                isFirst = false;
            } else {
                stringBuffer.append("," + map.get(str));
            }
        }
        // A non-empty existing session name is kept, as is an empty one when the join produced
        // nothing; otherwise the joined member list is written onto the Message itself.
        if (!TextUtils.isEmpty(message.getSession_name())
                || stringBuffer.length() <= 0) {
            message.setSession_name(message.getSession_name());
        } else {
            message.setSession_name(stringBuffer.toString());
        }

        holder.nameView.setText(message.getSession_name());
        // Looks up the group stored under this session id and, if it exists, the member name held
        // for the group's uri in that session.
        GroupBean groupBean = ChatDatabaseHelper.getInstance(context).getGroup(message.getSession_id());
        String adminName = null;

        if (groupBean != null) {
            adminName = ChatDatabaseHelper.getInstance(context).getMemberName(message.getSession_id(), groupBean.getGroupUri());

        }

        // With no stored group or no member name, the row shows the leave text; otherwise it shows
        // the admin label followed by the name.
        if (adminName == null) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(context.getResources().getString(R.string.str_group_chat_leave_));
        } else {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(context.getResources().getString(R.string.str_admin) + adminName);
        }

    }

    /**
     * Uses the first four keys of the message's group map as jids; with no map it returns without
     * touching the head images.
     */
    private void bindMessageHeaders(SessionViewHolder holder, Message message) {
        Map<String, String> map = message.getGroup();


        if (map == null) {
            return;
        }

        List<String> jids = new ArrayList<>();

        try {
            Set<String> keys = map.keySet();
            jids.addAll(keys);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keys are compared with the own jid by equality, and the own slot is drawn from the user
        // id rather than the jid.
        String selfMoaNo = UserInfo.getInstance().getUserjid();
        // Slots past the number of jids are cleared, so 2 jids fill slots 0 and 1 and blank slots
        // 2 and 3.
        for (int i = 0; i < 4; i++) {

            if (jids != null && i < jids.size()) {
                String jid = jids.get(i);
                if (jid.equals(selfMoaNo)) {
                    HeadImageLoader.displayHeadByJid(UserInfo.getInstance().getUserId(), true, holder.headerViews[i], context);
                } else {
                    HeadImageLoader.displayHeadByJid(jid, true, holder.headerViews[i], context);
                }
            } else {
                holder.headerViews[i].setImageDrawable(null);
            }


        }

    }


    /**
     * The group name falls back to getAnotherName when getName is blank, and the description line
     * is hidden when it is blank.
     */
    private void bindGroup(View convertView, SessionViewHolder holder,
                           GroupBean groupBean) {
        bindGroupHeaders(holder, groupBean);
        String groupName = BaseUtil.isBlankStr(groupBean.getName()) ? groupBean.getAnotherName() : groupBean.getName();
        holder.nameView.setText(ToolPackages.changeStrIndexStyle(groupName, keyword));
        if (!BaseUtil.isBlankStr(groupBean.getDescription())) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(BaseUtil.replaceEmojiSpans(context, holder.descriptionView, ToolPackages.changeStrIndexStyle(groupBean.getDescription(), ""), 15));
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when the group or its jid set is null; jids are taken in the set's iteration
     * order.
     */
    private void bindGroupHeaders(SessionViewHolder holder, GroupBean groupBean) {
        if (groupBean == null) {
            return;
        }

        List<String> jids = new ArrayList<String>();

        if (groupBean.getJidSet() == null) {
            return;
        }

        jids.addAll(groupBean.getJidSet());

        String selfMoaNo = UserInfo.getInstance().getUserjid();

        for (int i = 0; i < 4; i++) {

            if (jids != null && i < jids.size()) {
                String jid = jids.get(i);
                // Unlike the message binder, any jid that is a substring of the own jid counts as
                // self, and the own head is then loaded by the own jid.
                if (selfMoaNo.contains(jid)) {
                    HeadImageLoader.displayHeadByJid(selfMoaNo, true, holder.headerViews[i], context);
                } else {
                    HeadImageLoader.displayHeadByJid(jid, true, holder.headerViews[i], context);
                }
            } else {
                holder.headerViews[i].setImageDrawable(null);
            }

        }

    }

    /**
     * Caches the row's views so rebinding skips findViewById; the constructor stores itself as the
     * view's tag.
     */
    class SessionViewHolder {
        TextView nameView;
        TextView telnumView;
        TextView descriptionView;
        private ImageView[] headerViews = new ImageView[4];
        ImageView avatarView;
        CheckBox checkBox;
        private View headerLayout;

        public SessionViewHolder(View contentView) {
            nameView = (TextView) contentView.findViewById(R.id.tv_name);
            telnumView = (TextView) contentView.findViewById(R.id.tv_telnum);
            avatarView = (ImageView) contentView.findViewById(R.id.iv_header);
            checkBox = (CheckBox) contentView.findViewById(R.id.iv_check);
            descriptionView = (TextView) contentView.findViewById(R.id.tv_signature);
            headerLayout = contentView.findViewById(R.id.rl_header);
            headerViews = new ImageView[4];
            headerViews[0] = (ImageView) contentView.findViewById(R.id.iv_header1);
            headerViews[1] = (ImageView) contentView.findViewById(R.id.iv_header2);
            headerViews[2] = (ImageView) contentView.findViewById(R.id.iv_header3);
            headerViews[3] = (ImageView) contentView.findViewById(R.id.iv_header4);

            contentView.setTag(this);
        }
    }

    /**
     * Only stored for callers to read back; getView does not consult it.
     */
    private int loadState;

    /** Records how far loading has got; with refresh set, the list is drawn again. */
    public void setLoadState(int state, boolean refresh) {
        loadState = state;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public int getLoadState() {
        return loadState;
    }
}
