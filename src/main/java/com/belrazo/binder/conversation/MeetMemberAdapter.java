/*
 * Holds the contact items shown as tiles in the meet member grid and tracks which of them are
 * selected. newView builds each tile with a ViewHolder tag and bindView fills it, while the shared
 * inviteItem sentinel gets its own view type and is drawn as an uncheckable Invite tile. The
 * selection methods hold the base adapter's lock while they walk the items, and they treat the
 * sentinel as never selectable. sortItems relies on ContactComparator, which places the sentinel
 * after every member.
 */
package com.belrazo.binder.conversation;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.ScreenSize;
import com.belrazo.binder.adapter.ObjectArrayAdapter;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.MXAvatarImageView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter to show meet member list
 */
public class MeetMemberAdapter extends ObjectArrayAdapter<ContactItem<?>> {
    /**
     * One comparator per adapter; compareContacts reads only the static sentinel, not the adapter
     * passed in.
     */
    private Comparator<ContactItem<?>> comparator = new ContactComparator(this);
    /**
     * Matched by reference (==) everywhere in this package, so only this exact instance is treated
     * as the invite tile.
     */
    public static final ContactItem<String> inviteItem = new ContactItem<String>(null);

    public MeetMemberAdapter(Context context) {
        super(context);
    }

    public List<ContactItem<?>> getSelectedItems() {
        synchronized (lock) {
            List<ContactItem<?>> sItems = new ArrayList<>();
            // Walks the current items under the lock, skipping null entries and the sentinel; an
            // empty adapter yields an empty list.
            int count = super.getCount();
            for (int i = 0; i < count; i++) {
                ContactItem<?> item = super.getItem(i);
                if (item != null) {
                    if (item != inviteItem && item.isSelected()) {
                        sItems.add(item);
                    }
                }
            }
            return sItems;
        }
    }

    public void sortItems() {
        super.sort(comparator);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The tag is the ViewHolder stored by newView; both tile types are bound here.
        ViewHolder holder = (ViewHolder) view.getTag();
        ContactItem<?> cItem = getItem(position);
        if (cItem == inviteItem) {
            holder.avatarView.setAvatarPictureResource(R.drawable.invite_member);
            // The invite tile cannot be selected, so its checkbox is hidden and cleared.
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
            holder.nameView.setText(R.string.Invite);
            holder.nameView.setTextColor(ApplicationDelegate.getColor(R.color.belrazo_blue));
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The value may be a board contact, a board user profile or something else; the avatar
            // path and index key come from whichever type matches, otherwise the avatar is blank.
            Object value = cItem.getValue();
            if (value instanceof com.belrazo.binder.board.ContactItem) {
                URI uri = ((com.belrazo.binder.board.ContactItem) value).getThumbnailUri();
                String uriPath = uri != null ? uri.getPath() : null;
                holder.avatarView.setAvatarPicture(uriPath, ContactItem.getIndexKey((com.belrazo.binder.board.ContactItem) value));
            } else if (value instanceof BoardUserProfile) {
                URI uri = ((BoardUserProfile) value).getAvatarUri();
                String uriPath = uri != null ? uri.getPath() : null;
                holder.avatarView.setAvatarPicture(uriPath, ContactItem.getIndexKey((BoardUserProfile) value));
            } else {
                holder.avatarView.setAvatarPicture(null, null);
            }
            // The current user is forced to selected on every bind, so that tile always shows as
            // checked; onItemClick also refuses to toggle it.
            if (value instanceof BoardUserProfile && ((BoardUserProfile) value).isCurrentUser()) {
                cItem.setSelected(true);
            }
            holder.nameView.setTextColor(Color.BLACK);
            holder.nameView.setText(cItem.getTitle());
            // Mirrors the item's flag; the fragment changes the flag on click and then calls
            // notifyDataSetChanged, which runs this again.
            holder.checkBox.setChecked(cItem.isSelected());
        }

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        // Inflated without a parent, so applyItemLayout below supplies the layout params the grid
        // needs.
        View view = LayoutInflater.from(context).inflate(R.layout.row_meet_member, null);
        ViewHolder holder = new ViewHolder();
        holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_member_avatar);
        holder.checkBox = (CheckBox) view.findViewById(R.id.cb_indicator);
        holder.nameView = (TextView) view.findViewById(R.id.tv_member_name);
        // The font is applied once, when the view is created. bindView relies on it being there
        // already.
        ui.typeface.FontHelper.applyFontFromAsset(context, holder.nameView, "fonts/ProximaNova-Reg.otf");
        view.setTag(holder);
        applyItemLayout(context, view);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        ContactItem<?> item = getItem(position);
        // 1 for the sentinel and 0 for members; every value must stay below the 2 returned by
        // getViewTypeCount.
        return item == inviteItem ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void selectAll() {
        synchronized (lock) {
            for (ContactItem<?> cItem : items) {
                cItem.setSelected(true);
            }
            // Notifies only when notify-on-change is on. onActivityCreated turns it off before it
            // calls this, so that first select-all is drawn only when setAdapter runs.
            if (super.isNotifyOnChange()) {
                super.notifyDataSetChanged();
            }
        }
    }

    public void deselectAll() {
        synchronized (lock) {
            for (ContactItem<?> cItem : items) {
                cItem.setSelected(false);
            }
            // Unlike selectAll, this notifies whatever the notify-on-change setting is.
            super.notifyDataSetChanged();
        }
    }

    public boolean isAllSelected() {
        synchronized (lock) {
            boolean allSelected = true;
            for (ContactItem<?> cItem : items) {
                // The sentinel is skipped, so an adapter that holds only the sentinel, or nothing,
                // reports all selected.
                if (!cItem.isSelected() && cItem != inviteItem) {
                    allSelected = false;
                    break;
                }
            }
            return allSelected;
        }
    }

    private void applyItemLayout(Context context, View view) {
        float screenDensity = ActivityUtils.getDensity(context);
        int height;
        if (UiUtils.isTablet(context)) {
            // Row height is the second tileSize entry in dp scaled to pixels; for example, 60 at
            // density 2.0 gives 120 px.
            height = (int) (screenDensity * ScreenSize.tileSize[1]);
        } else {
            height = (int) (screenDensity * ScreenSize.tileSize[1]);
        }
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);
    }

    /**
     * Child views of one tile, cached as the view's tag so bindView needs no lookups.
     */
    private class ViewHolder {
        public MXAvatarImageView avatarView;
        public CheckBox checkBox;
        public TextView nameView;
    }
}
