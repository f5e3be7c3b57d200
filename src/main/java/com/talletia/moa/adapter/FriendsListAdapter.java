/*
 * Backs a searchable friends list using two lists: originalItems holds the full set given to
 * setItems, and items holds what is shown. search hands originalItems and the keyword to a new
 * FriendDataTask, and FriendsLoadCallback copies the task's result into items, so each search
 * filters from the full set. A broadcast receiver is registered in the constructor and stays
 * registered until release is called. getView fills each row, highlights the keyword in the name
 * and team text, and shows an alphabetical header only where the sort letter changes from the row
 * above.
 */
package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToolPackages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendsListAdapter extends BaseAdapter {
    /**
     * Shown rows; may be a search-filtered subset of originalItems.
     */
    List<Object> items;
    List<Object> originalItems;
    private String keyword;
    private boolean checkable;
    private HashMap<Integer, Boolean> checkedStates;
    private Set<ContactsFriendsModel> selectedFriends;
    private Set<Integer> selectedIds;
    Context context;
    private FriendDataTask searchTask;
    BroadcastReceiver receiver;

    public FriendsListAdapter(Context context) {
        this.receiver = new FriendsListAdapterRefreshReceiver(this);
        this.context = context;
        this.items = new ArrayList();
        this.originalItems = new ArrayList();
        this.selectedFriends = new HashSet();
        this.selectedIds = new HashSet();
        this.checkedStates = new HashMap();
        context.registerReceiver(this.receiver, new IntentFilter(ActionConstants.BroadcastActions.FRIENDS_BROADCAST));
    }

    /**
     * Call this once when the adapter is discarded; Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public void release() {
        this.context.unregisterReceiver(this.receiver);
    }

    /**
     * Replaces both lists without reapplying the current keyword, so every item shows until the
     * next search.
     */
    public void setItems(List<Object> items) {
        this.items.clear();
        this.originalItems.clear();
        this.items.addAll(items);
        this.originalItems.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * The previous task, which is null before the first search, goes to BaseUtil.cancelTasks
     * before a new one starts.
     */
    public synchronized void search(String keyword) {
        BaseUtil.cancelTasks(new FriendDataTask[]{this.searchTask});
        this.keyword = keyword;
        this.startSearch();
    }

    /**
     * Toggles the friend at shown position i in selectedFriends; the item must be a
     * ContactsFriendsModel or the cast fails.
     */
    public void onClick(int i) {
        ContactsFriendsModel c = (ContactsFriendsModel) this.getItem(i);
        if (this.selectedFriends.contains(c)) {
            this.selectedFriends.remove(c);
        } else {
            this.selectedFriends.add(c);
        }

        this.notifyDataSetChanged();
    }

    private void startSearch() {
        this.searchTask = new FriendDataTask(this.context, new FriendsLoadCallback(this), 4);
        // Searching originalItems rather than items lets a shorter keyword bring back rows that a
        // longer one filtered out.
        this.searchTask.execute(this.originalItems, this.keyword);
    }

    public void setItemChecked(int postion, boolean checked) {
        this.checkedStates.put(postion, checked);
        this.notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Removes only the first entry with a matching uri, and from both lists so a later search
     * cannot bring it back; null entries are skipped.
     */
    public void removeByUri(String uri) {
        for (int i = 0; i < this.items.size(); ++i) {
            ContactsFriendsModel m = (ContactsFriendsModel) this.items.get(i);
            if (m != null && m.getUri().equals(uri)) {
                this.items.remove(m);
                this.originalItems.remove(m);
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        // FriendViewHolder sets itself as the view's tag in its constructor, which the recycled
        // branch relies on.
        if (convertView == null) {
            convertView = LinearLayout.inflate(this.context, R.layout.lv_friends_item_two, null);
            holder = new FriendViewHolder(convertView);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        holder.avatar.setVisibility(android.view.View.VISIBLE);
        ContactsFriendsModel f = (ContactsFriendsModel) this.getItem(position);
        if (f != null) {
            Log.e("FriendsAdapter", "使用i信用户：" + f.getUsedIxin() + ";");
            String teamName;
            // teamName first holds the userId for the tel line, blanked when it is null or equals
            // BaseUtil.teamName; the variable is reused below for the department and then the sort
            // letter.
            if (f.getUserId() == null) {
                teamName = "";
            } else if (BaseUtil.teamName.equals(f.getUserId())) {
                teamName = "";
            } else {
                teamName = f.getUserId();
            }

            holder.telText.setText(ToolPackages.changeStrIndexStyle(teamName, this.keyword));
            // For the second line, type 0 shows the phone. For other types, a blank mark_info
            // shows the department and a filled one shows the userId.
            if (f.getFriendType() == 0) {
                holder.signatureText.setText(f.getPhone());
                holder.signatureText.setVisibility(android.view.View.VISIBLE);
            } else if (BaseUtil.isBlankStr(f.getMark_info())) {
                TextView textView = holder.signatureText;
                teamName = BaseUtil.isBlankStr(f.getDepartMent()) ? "" : f.getDepartMent();
                textView.setText(teamName);
                // '\b' is char 8, the value of View.GONE, so a blank department hides the line,
                // while 0 is View.VISIBLE.
                byte vis = (byte) (BaseUtil.isBlankStr(f.getDepartMent()) ? '\b' : 0);
                holder.signatureText.setVisibility(vis);
            } else {
                holder.signatureText.setVisibility(android.view.View.VISIBLE);
                holder.signatureText.setText(f.getUserId());
            }

            teamName = BaseUtil.getSortLetter(f.getPyName());
            // The first row compares against a single space, and every other row against the
            // previous row's letter. Example: rows A, A, B show headers on rows 0 and 2 only.
            String preLetter = position - 1 >= 0 ? BaseUtil.getSortLetter(((ContactsFriendsModel) this.getItem(position - 1)).getPyName()) : " ";
            if (!preLetter.equals(teamName)) {
                holder.indexText.setVisibility(android.view.View.VISIBLE);
                holder.indexText.setText(teamName);
            } else {
                holder.indexText.setVisibility(android.view.View.GONE);
            }

            // Falls back to the userId when the name is empty.
            holder.nameText.setText(ToolPackages.changeStrIndexStyle(TextUtils.isEmpty(f.getName()) ? f.getUserId() : f.getName(), this.keyword));
            HeadImageLoader.displayBigHead(f.getUri(), holder.avatar, this.context);
            // Rows are recycled, so a new listener per bind keeps the avatar click tied to the
            // friend now shown.
            holder.avatar.setOnClickListener(new FriendItemClickListener(this, f));
        }

        if (this.checkable) {
            holder.checkBox.setVisibility(android.view.View.VISIBLE);
            // The box reflects selectedFriends, which onClick(int) toggles.
            holder.checkBox.setChecked(this.selectedFriends.contains(f));
        }

        return convertView;
    }

    class FriendViewHolder {
        TextView indexText;
        TextView nameText;
        TextView telText;
        ImageView avatar;
        CheckBox checkBox;
        TextView signatureText;
        TextView ixinLogText;
        ImageView phoneIcon;

        public FriendViewHolder(View view) {
            this.indexText = (TextView) view.findViewById(R.id.alpha);
            this.nameText = (TextView) view.findViewById(R.id.tv_name);
            this.telText = (TextView) view.findViewById(R.id.tv_telnum);
            this.avatar = (ImageView) view.findViewById(R.id.iv_header);
            this.checkBox = (CheckBox) view.findViewById(R.id.iv_check);
            this.signatureText = (TextView) view.findViewById(R.id.tv_signature);
            this.ixinLogText = (TextView) view.findViewById(R.id.ixin_log);
            this.phoneIcon = (ImageView) view.findViewById(R.id.phone_icon);
            view.setTag(this);
        }
    }

    private int loadState;

    /** Records how far loading has got; with refresh set, the list is drawn again. */
    public void setLoadState(int state, boolean refresh) {
        loadState = state;
        if (refresh) {
            notifyDataSetChanged();
        }
    }
}
