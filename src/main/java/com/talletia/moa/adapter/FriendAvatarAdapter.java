/*
 * Adapter for the chat-room member picker that shows each contact's avatar and name from a list
 * the caller passes in and keeps referencing. Rows reuse a FriendHolder stored in the view tag.
 * Names fall back to the user id when empty, and avatars load through HeadImageLoader by the
 * contact's URI.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.util.HeadImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天室群成员选择 Adapter
 */
public class FriendAvatarAdapter extends BaseAdapter {
    private List<ContactsFriendsModel> friends;
    private Context context;
    private HashMap<String, SoftReference<Bitmap>> avatarCache;

    public FriendAvatarAdapter(Context context,
                               List<ContactsFriendsModel> memberCache) {
        this.context = context;
        this.friends = memberCache;
        avatarCache = new HashMap<String, SoftReference<Bitmap>>();
    }

    @Override
    public int getCount() {
        // The member list must be non-null; it is used directly, so caller changes show after
        // notifyDataSetChanged.
        return friends.size();
    }

    public ContactsFriendsModel getFriend(int i) {
        return friends.get(i);
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        FriendHolder holder = null;
        if (view == null) {
            view = LinearLayout.inflate(context,
                    R.layout.select_member_friends_item, null);
            holder = new FriendHolder(view);
            // Tagging here is what lets the else branch reuse the holder.
            view.setTag(holder);
        } else {
            holder = (FriendHolder) view.getTag();
        }
        ContactsFriendsModel friend = getFriend(i);
        // An empty or null name is replaced by the user id; e.g. a member with no name and id
        // "u100" shows "u100".
        String name = TextUtils.isEmpty(friend.getName()) ? friend.getUserId()
                : friend.getName();
        holder.nameView.setText(name);
        HeadImageLoader.displayBigHead(friend.getUri(), holder.avatarView,
                context);
        return view;
    }

    /**
     * Holds the avatar and name views, found once per inflated row.
     */
    private class FriendHolder {
        ImageView avatarView;
        TextView nameView;

        public FriendHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            avatarView = (ImageView) view.findViewById(R.id.iv_header);
        }
    }

}
