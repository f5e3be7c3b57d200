/*
 * Adapter for a multi-select friend list whose rows show a section letter, a name, and either the
 * mark info or the user id, with an avatar loaded by URI. Selection is a set the caller passes in
 * and keeps. onClick toggles membership there and redraws, and in selection mode each row's check
 * box mirrors it.
 */
package com.talletia.moa.adapter;

import android.content.Context;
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
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToolPackages;

import java.util.List;
import java.util.Set;

/**
 * 可多选的好友列表
 */
public class SelectableFriendAdapter extends BaseAdapter {
    private List<ContactsFriendsModel> friends;
    /**
     * Shared with the caller and changed in place by onClick, so the caller reads the picks
     * through its own reference.
     */
    private Set<ContactsFriendsModel> selectedFriends;
    private Context context;
    private String keyword; // 搜索关键字
    /**
     * Fixed at construction; there is no setter.
     */
    private boolean selectionMode;

    public SelectableFriendAdapter(Context context, List<ContactsFriendsModel> friends,
                                   Set<ContactsFriendsModel> selectedFriends, boolean selectionMode) {
        this.context = context;
        this.friends = friends;
        this.selectedFriends = selectedFriends;
        this.selectionMode = selectionMode;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SelectableFriendHolder holder = null;
        if (view == null) {
            view = LinearLayout.inflate(context,
                    R.layout.lv_friends_item, null);
            holder = new SelectableFriendHolder(view);
        } else {
            holder = (SelectableFriendHolder) view.getTag();
        }
        holder.headerView.setVisibility(View.VISIBLE);
        ContactsFriendsModel contactModel = (ContactsFriendsModel) getItem(position);
        // A null element skips all text and avatar updates, so a recycled row keeps its previous
        // contents.
        if(contactModel != null) {
            Log.d("SelectFriendAdapterTwo", " contactModel.getMark_info() = " + contactModel.getMark_info());
            // Mark info must be non-null because it is trimmed. When it is non-blank it replaces
            // the user id line; otherwise the user id shows, highlighted by keyword.
            if (!BaseUtil.isBlankStr(contactModel.getMark_info().trim())) {
                holder.telnumView.setVisibility(View.GONE);
                holder.signatureView.setVisibility(View.VISIBLE);
                holder.signatureView.setText(contactModel.getMark_info());
            } else {
                holder.telnumView.setVisibility(View.VISIBLE);
                holder.signatureView.setVisibility(View.GONE);
                holder.telnumView.setText(ToolPackages.changeStrIndexStyle(
                        contactModel.getUserId(), keyword));
            }

            // A header is shown only when the sort letter differs from the row above, with row 0
            // compared against " "; e.g. letters B, B, C give headers on rows 0 and 2.
            String py = BaseUtil.getSortLetter(contactModel.getPyName());
            String previousLetter = " ";
            if (position - 1 >= 0) {
                previousLetter = BaseUtil
                        .getSortLetter(((ContactsFriendsModel) getItem(position - 1)).getPyName());
            }
            if (previousLetter.equals(py)) {
                holder.alphaView.setVisibility(View.GONE);

            } else {
                holder.alphaView.setVisibility(View.VISIBLE);
                holder.alphaView.setText(py);
            }

            // Empty or null names fall back to the user id.
            holder.nameView.setText(ToolPackages.changeStrIndexStyle(
                    TextUtils.isEmpty(contactModel.getName()) ? contactModel
                            .getUserId() : contactModel.getName(), keyword));

            HeadImageLoader.displayBigHead(contactModel.getUri(),
                    holder.headerView, context);
        }

        // Outside selection mode the box keeps the layout's visibility and is not updated.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(selectedFriends.contains(contactModel));
        }

        return view;
    }

    /**
     * Toggles the friend at position in the shared set, adding it if absent and removing it if
     * present, then redraws.
     */
    public void onClick(int position) {
        ContactsFriendsModel friend = (ContactsFriendsModel) getItem(position);
        if (selectedFriends.contains(friend)) {
            selectedFriends.remove(friend);
        } else {
            selectedFriends.add(friend);
        }
        notifyDataSetChanged();
    }

    /**
     * Finds a row's views once and stores itself as the view's tag.
     */
    class SelectableFriendHolder {
        TextView nameView;
        TextView telnumView;
        TextView signatureView;
        ImageView headerView;
        CheckBox checkBox;
        TextView alphaView;

        public SelectableFriendHolder(View convertView) {
            alphaView = (TextView) convertView.findViewById(R.id.alpha);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            telnumView = (TextView) convertView.findViewById(R.id.tv_telnum);
            headerView = (ImageView) convertView.findViewById(R.id.iv_header);
            checkBox = (CheckBox) convertView.findViewById(R.id.iv_check);
            signatureView = (TextView) convertView
                    .findViewById(R.id.tv_signature);
            convertView.setTag(this);
        }
    }
}
