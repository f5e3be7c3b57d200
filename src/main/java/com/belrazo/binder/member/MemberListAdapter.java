/*
 * Holds a board's members for a list view, with the shared invite sentinel added first. Members
 * are added, replaced and removed by matching isSameUserAs rather than by object identity.
 * sortMembers uses MemberComparator to put the owner first and invite last. newView inflates a row
 * and stores a MemberRowHolder in its tag, and bindView fills the holder as an invite row or a
 * member row, adding a bracketed role or status when display mode is 1.
 */
package com.belrazo.binder.member;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.adapter.ObjectArrayAdapter;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.BinderTypes.BoardAccessLevel;
import com.belrazo.binder.board.BinderTypes.BoardUserStatus;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.widget.MXAvatarImageView;

import java.net.URI;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class MemberListAdapter extends ObjectArrayAdapter<BoardUserProfile> {

    /**
     * A single static sentinel shared by every adapter; the comparator and bindView recognise it
     * by == only.
     */
    public static final BoardUserProfile inviteItem = new BoardUserProfile(null);
    private int displayMode;
    private Comparator<BoardUserProfile> comparator;

    public MemberListAdapter(Context context) {
        super(context);
        // MemberComparator is raw, so assigning it here is an unchecked conversion.
        comparator = new MemberComparator(this);
        // The list starts with the invite entry, and members are appended after it until
        // sortMembers moves it to the end.
        super.add(inviteItem);
    }

    /**
     * Mode 1 shows the role or status line under each member; any other value hides it.
     */
    public void setDisplayMode(int mode) { this.displayMode = mode; }

    public void sortMembers() {
        // Sorts items in place; nothing here triggers a redraw.
        Collections.sort(items, comparator);
    }

    public int indexOfMember(BoardUserProfile member) {
        return items.indexOf(member);
    }

    public boolean addOrReplaceMember(BoardUserProfile member) {
        // A null member returns false without changing the list.
        boolean result = false;
        if (member != null) {
            boolean found = false;
            for (BoardUserProfile m : items) {
                if (m != null && m.isSameUserAs(member)) {
                    found = true;
                    break;
                }
            }

            // A known user is replaced at the same position; a new one is appended and the result
            // of items.add is returned, which leaves the list unsorted.
            if (found) {
                return replaceMember(member);
            } else {
               return items.add(member);
            }
        }
        return result;
    }

    public boolean removeMember(BoardUserProfile member) {
        boolean found = false;
        if (member != null) {
            // Only the first matching entry is removed. The loop breaks right after items.remove,
            // so the iterator is not used again once the list has changed.
            for (Iterator<BoardUserProfile> it = items.iterator(); it.hasNext();) {
                BoardUserProfile f = it.next();
                if (f != null && f.isSameUserAs(member)) {
                    found = true;
                    items.remove(f);
                    break;
                }
            }
        }
        return found;
    }

    public boolean replaceMember(BoardUserProfile member) {
        boolean result = false;
        if (member != null) {
            // idx counts every element, nulls included, so it stays equal to the list position
            // passed to items.set.
            int idx = 0;
            for (BoardUserProfile m : items) {
                if (m == null) {
                    idx++;
                    continue;
                } else if (m.isSameUserAs(member)) {
                    items.set(idx, member);
                    return true;
                } else {
                    idx++;
                }
            }
        }
        return result;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layoutId) {
        MemberRowHolder holder = new MemberRowHolder();
        // Inflated without a parent, so the row's size comes from the layout params set from the
        // two dimension resources.
        View v = View.inflate(context, R.layout.row_invited_member, null);
        holder.avatar = (MXAvatarImageView) v.findViewById(R.id.iv_member_avatar);

        holder.nameView = (TextView) v.findViewById(R.id.tv_member_name);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.roleView = (TextView) v.findViewById(R.id.tv_member_role);
        int width = ApplicationDelegate.getDimensionPixelSize(R.dimen.member_avatar_cell_width);
        int height = ApplicationDelegate.getDimensionPixelSize(R.dimen.member_avatar_cell_height);

        AbsListView.LayoutParams params =new AbsListView.LayoutParams(width, height);

        v.setLayoutParams(params);

        // The name uses the regular face and the role the italic one, both loaded from app assets.
        ui.typeface.FontHelper.applyFontFromAsset(context, holder.nameView, "fonts/ProximaNova-Reg.otf");
        ui.typeface.FontHelper.applyFontFromAsset(context, holder.roleView, "fonts/ProximaNova-RegIt.otf");

        // The holder is stored in the tag so bindView can reuse the looked-up views without
        // searching again.
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(View v, Context context, int position) {
        MemberRowHolder holder = (MemberRowHolder) v.getTag();

        BoardUserProfile member = getItem(position);
        holder.member = member;
        // Identity check against the sentinel. The invite row hides the role line, so the Invite
        // text set on it below is not displayed.
        if (member == inviteItem) {
            holder.nameView.setText(R.string.Invite);
            holder.nameView.setTextColor(ApplicationDelegate.getColor(R.color.belrazo_blue));
            holder.roleView.setVisibility(View.GONE);
            holder.avatar.setAvatarPictureResource(
                    R.drawable.invite_member);
            holder.avatar.setBorderWidth(0);
            holder.roleView.setText(R.string.Invite);
        } else {
            holder.roleView.setVisibility(View.VISIBLE);
            String uri = null;
            URI mngrURI = null;
            mngrURI = member.getAvatarUri();
            if (mngrURI != null) {
                // Only the URI's path is given to the avatar view, and uri stays null when the
                // member has no avatar URI.
                uri = mngrURI.getPath();
            }
            // Member rows draw a 2-pixel-wide border, and the invite row sets it back to 0, since
            // rows can be reused for either.
            holder.avatar.setBorderWidth(2);
            holder.avatar.setAvatar(uri, ContactItem.getIndexKey(member));
            holder.avatar.setOnline(member.isOnline());
            String name = ContactItem.nameOf(member);
            holder.nameView.setText(name);
            holder.nameView.setTextColor(Color.BLACK);

            if (member != null && displayMode == 1) {
                String role = "";
                BoardAccessLevel level = member.getBoardAccessLevel();
                // For example, BOARD_READ_WRITE shows Editor, and any level other than owner or
                // read-write shows Viewer.
                switch (level) {
                    case BOARD_OWNER: {
                        role = ApplicationDelegate.getString(R.string.Binder_Owner);
                        break;
                    }
                    case BOARD_READ_WRITE: {
                        role = ApplicationDelegate.getString(R.string.Editor);
                        break;
                    }
                    default: {
                        role = ApplicationDelegate.getString(R.string.Viewer);
                        break;
                    }
                }

                String status = "";
                // Someone who is not yet a board member shows Pending instead of a role. Group
                // membership overrides both, so a pending group member still shows (Team).
                if (member.getBoardRole() == BoardUserStatus.BOARD_MEMBER) {
                    status = role;
                } else {
                    status = ApplicationDelegate.getString(R.string.Pending);
                }

                if (member.isGroupMember()) {
                    status = ApplicationDelegate.getString(R.string.Team);
                }
                // Always wrapped in brackets, such as (Editor) or (Pending).
                holder.roleView.setText(String.format("(%s)", status));
            } else {
                holder.roleView.setVisibility(View.GONE);
            }
        }
    }

    public static class MemberRowHolder {
        /**
         * The bound profile is kept with the row's views.
         */
        public BoardUserProfile member;
        public MXAvatarImageView avatar;
        public TextView nameView;
        public TextView roleView;
    }
}
