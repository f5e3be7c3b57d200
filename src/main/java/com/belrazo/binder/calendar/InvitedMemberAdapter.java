/*
 * Backs a list of invited contacts that starts with a fixed invite placeholder, added in the
 * constructor. sortItems moves that placeholder to the end through ContactComparator, and
 * getMembers returns every entry except it. containsContact detects duplicates by identity, then
 * by alias or name, then by email. Rows use a single view type. newView inflates each row and
 * stores an InvitedMemberHolder in its tag, and bindView reads that holder back to show either the
 * invite entry or a contact's avatar, online state and title.
 */
package com.belrazo.binder.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.adapter.ObjectArrayAdapter;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.widget.MXAvatarImageView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InvitedMemberAdapter extends ObjectArrayAdapter<ContactItem<?>> {

    private Comparator<ContactItem<?>> comparator;
    /**
     * A shared sentinel with a null value. It is compared by reference everywhere, so it marks the
     * invite row rather than a real contact.
     */
    public static final ContactItem<String> INVITE_ITEM = new ContactItem<String>(null);
    
    /**
     * The only view type this adapter reports. It is static and is never changed here.
     */
    private static int viewType = 0;

    public InvitedMemberAdapter(Context context) {
        super(context);
        comparator = new ContactComparator(this);
        // Because the invite row is added at construction, an adapter with no invitees still shows
        // one row.
        super.add(INVITE_ITEM);
    }
    
    public void sortItems() {
        // Sorts the backing list in place. The comparator only separates the placeholder, and
        // Collections.sort is stable, so the real contacts keep their relative order.
        Collections.sort(super.items, comparator);
    }

    @Override
    public void addAll(Collection<? extends ContactItem<?>> items) {
        super.addAll(items);
    }
    
    public boolean containsContact(ContactItem<?> e) {
        // Returns false for null. Otherwise each non-null entry is checked by identity first.
        if(e==null) return false;
        
        int count = super.getCount();
        String alias = e.getAliasOrName();
        String email = e.getEmail();
        for(int i=0; i<count; i++) {
            ContactItem<?> ee = this.getItem(i);
            if(ee==null)    continue;
            if(e==ee) return true;
            String aliasEE = ee.getAliasOrName();
            String emailEE = ee.getEmail();
            // Alias takes priority over email. When e has a non-empty alias, only aliases are
            // compared, and email is compared only when e's alias is empty. For example, two
            // contacts with empty aliases and the same email match.
            if(!TextUtils.isEmpty(alias)) {
                if(TextUtils.equals(alias, aliasEE))
                    return true;
            }else if(!TextUtils.isEmpty(email)) {
                if(TextUtils.equals(email, emailEE))
                    return true;
            }
        }
        return false;
    }
    
    public List<ContactItem<?>> getMembers() {
        List<ContactItem<?>> members = new ArrayList<ContactItem<?>>();
        int count = super.getCount();
        for(int i=0; i<count; i++) {
            ContactItem<?> e = this.getItem(i);
            // Skips only the placeholder instance, found by identity.
            if(e!=INVITE_ITEM)
                members.add(e);
        }
        return members;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final int itemType = this.getItemViewType(position);
        // newView stored the holder as the tag, so every bound view must come from that method.
        InvitedMemberHolder holder = (InvitedMemberHolder) view.getTag();
        ContactItem<?> item = this.getItem(position);
        holder.contact = item;

        // The role label is hidden on every row.
        holder.roleView.setVisibility(View.GONE);

        // This is true for every position, because getItemViewType returns viewType unchanged.
        if (itemType == viewType) {
            if (item == INVITE_ITEM) {
                holder.nameView.setText(R.string.Invite);
                holder.nameView.setTextColor(ApplicationDelegate.getColor(R.color.belrazo_blue));
                holder.avatar.setAvatarPictureResource(R.drawable.invite_member);
                holder.avatar.setBorderWidth(0);
                holder.avatar.setOnline(false);
            } else {
                URI iconURI = item.getUri();
                String iconUrl = null;
                // Only the path part of the icon URI is passed to the avatar.
                if (iconURI != null)
                    iconUrl = iconURI.getPath();
                final Object e = item.getValue();
                // The board ContactItem is fully qualified because the imported ContactItem is a
                // different class. The type of the wrapped value decides which index key and
                // online flag are used.
                if (e instanceof com.belrazo.binder.board.ContactItem) {
                    com.belrazo.binder.board.ContactItem contact = (com.belrazo.binder.board.ContactItem) e;
                    holder.avatar.setAvatarPicture(iconUrl, ContactItem.getIndexKey(contact));
                    holder.avatar.setOnline(contact.isAvailable());
                } else if (e instanceof BoardUserProfile) {
                    BoardUserProfile profile = (BoardUserProfile) e;
                    holder.avatar.setAvatarPicture(iconUrl, ContactItem.getIndexKey(profile));
                    holder.avatar.setOnline(profile.isOnline());
                } else {
                    // A value of any other type gets no picture and shows as offline.
                    holder.avatar.setAvatarPicture(null, null);
                    holder.avatar.setOnline(false);
                }
                // Contact rows get border width 2 and the invite row gets 0. Both branches set the
                // width because row views are reused.
                holder.avatar.setBorderWidth(2);

                holder.nameView.setText(item.getTitle());
                holder.nameView.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
    
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        InvitedMemberHolder holder = new InvitedMemberHolder();
        View view = null;
        // The row is inflated without a parent, which is why the layout params are set explicitly
        // below.
        view = View.inflate(context, R.layout.row_invited_member, null);
        holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_member_avatar);
        holder.nameView = (TextView) view.findViewById(R.id.tv_member_name);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.roleView = (TextView) view.findViewById(R.id.tv_member_role);
        int width = ApplicationDelegate.getDimensionPixelSize(R.dimen.member_avatar_cell_width);
        int height = ApplicationDelegate.getDimensionPixelSize(R.dimen.member_avatar_cell_height);
        // Each cell gets a fixed width and height taken from dimension resources.
        AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(width, height);
        view.setLayoutParams(linearParams);
        view.setTag(holder);
        
        return view;
    }

    /**
     * Per-row view references kept in the row's tag, plus the contact bound to that row.
     */
    public static class InvitedMemberHolder {
        public MXAvatarImageView avatar;
        public TextView nameView;
        public TextView roleView;
        public ContactItem<?> contact;
    }
}
