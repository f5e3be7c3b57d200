/*
 * Shows groups as list rows with a keyword-highlighted name, up to four member heads and an
 * optional description. getView reuses rows through GroupViewHolder and attaches a
 * GroupItemClickListener to the head area, which opens the group's settings. The constructor
 * registers a broadcast receiver for the group refresh action on the given context, so release
 * must be called once when the adapter is no longer needed.
 */
package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.bms.model.GroupBean;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToolPackages;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class GroupAdapter extends BaseAdapter {
    /**
     * Package-private so GroupItemClickListener can start an activity from it.
     */
    Context context;
    private List<Object> items;
    private HashMap<Integer, Boolean> checkedStates;
    private HashMap<String, SoftReference<Bitmap>> avatarCache;
    private String keyword;

    public GroupAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<Object>();
        checkedStates = new HashMap<Integer, Boolean>();
        avatarCache = new HashMap<String, SoftReference<Bitmap>>();
        // Registration happens once per instance; each adapter needs a matching release, or the
        // receiver stays registered with the context.
        context.registerReceiver(receiver, new IntentFilter(ActionConstants.BroadcastActions.GROUP_REFRESH_ACTION));
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so calling this a second time fails.
     */
    public void release() {
        context.unregisterReceiver(receiver);
    }

    /**
     * Copies the entries into the adapter's own list and remembers the keyword for highlighting
     * names.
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
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // A new row gets its holder from GroupViewHolder, which tags the view with it; a reused
        // row reads the holder back through getTag.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.lv_group_item, null);
            holder = new GroupViewHolder(convertView);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Hidden on every bind since rows are reused.
        holder.checkBox.setVisibility(View.GONE);

        // Every entry handed to setData must be a GroupBean or null; any other type fails the cast
        // with ClassCastException.
        GroupBean groupBean = (GroupBean) getItem(position);
        if (groupBean != null) {
            // A blank getName falls back to getAnotherName.
            String groupName = BaseUtil.isBlankStr(groupBean.getName()) ? groupBean.getAnotherName() : groupBean.getName();
            holder.nameView.setText(ToolPackages.changeStrIndexStyle(groupName, keyword));
            // INVISIBLE keeps the single avatar's space in the layout while the four-head layout
            // is shown over it.
            holder.headerView.setVisibility(View.INVISIBLE);
            holder.headerLayout.setVisibility(View.VISIBLE);
            // A new listener is attached on each bind so a reused row opens the group it now
            // shows.
            holder.headerLayout.setOnClickListener(new GroupItemClickListener(this, groupBean));
            bindHeaders(holder, groupBean.getJidSet());
            if (!BaseUtil.isBlankStr(groupBean.getDescription())) {
                holder.signatureView.setVisibility(View.VISIBLE);
                holder.signatureView.setText(BaseUtil.replaceEmojiSpans(
                        context,
                        holder.signatureView,
                        ToolPackages.changeStrIndexStyle(
                                groupBean.getDescription(), ""), 15));
            } else {
                holder.signatureView.setVisibility(View.GONE);
            }
        }


        return convertView;
    }


    /**
     * A null or empty jid set returns without clearing the slots; otherwise the set is copied into
     * a list so the first four jids can be indexed.
     */
    private void bindHeaders(GroupViewHolder holder, Set<String> jidSet) {
        if (holder == null || jidSet == null || jidSet.size() <= 0) {
            return;
        }

        List<String> jids = new ArrayList<String>(jidSet);

        String selfMoaNo = UserInfo.getInstance().getUserjid();

        for (int i = 0; i < 4; i++) {

            if (i < jids.size()) {
                String jid = jids.get(i);
                // Any jid that is a substring of the own jid counts as self, and the own head is
                // then loaded by the own jid.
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
     * The receiver that the constructor registers and release unregisters.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Caches the row's views and stores itself as the view's tag for reuse.
     */
    class GroupViewHolder {
        TextView nameView;
        ImageView headerView;
        private ImageView[] headerViews = new ImageView[4];
        CheckBox checkBox;
        TextView signatureView;
        private View headerLayout;

        public GroupViewHolder(View contentView) {
            nameView = (TextView) contentView.findViewById(R.id.tv_name);
            headerView = (ImageView) contentView.findViewById(R.id.iv_header);
            checkBox = (CheckBox) contentView.findViewById(R.id.iv_check);
            signatureView = (TextView) contentView.findViewById(R.id.tv_signature);
            headerLayout = contentView.findViewById(R.id.rl_header);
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
