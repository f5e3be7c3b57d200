/*
 * Shows the current invitees as a row of avatars and keeps it in step with a ContactListModel it
 * observes: add events build an avatar according to the item's value type, and remove events take
 * it out. Each avatar's wrapper view is tagged with its ContactItem, so lookups compare tags by
 * identity against the model's items. removeAvatar posts bus event 157 with that tag so the
 * directory screen can uncheck the item. An optional InviteeListener hears of each avatar added
 * and each remove event.
 */
package com.belrazo.binder.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.ContactListModel;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.widget.MXAvatarImageView;

import java.net.URI;
import java.util.Observable;
import java.util.Observer;

public class InvitedMembersView extends LinearLayout implements Observer {

    private Context context;

    private LinearLayout avatarContainer;

    private View avatarHolder;

    public InvitedMembersView(Context context) {
        super(context);
        init(context);
    }

    public InvitedMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.invited_members, this);

        avatarContainer = (LinearLayout) super.findViewById(R.id.layout_avatar);
        avatarHolder = super.findViewById(R.id.avatar_holder);
    }

    public ViewGroup getAvatarContainer() {
        return avatarContainer;
    }

    /**
     * Adds nothing and returns null when tag is null or the item's title is empty; tag must be a
     * ContactItem.
     */
    private MXAvatarImageView addAvatar(String data, String alt, Object tag, boolean isValidEmail) {
        MXAvatarImageView avatarView = null;

        if (tag != null) {
            @SuppressWarnings("unchecked")
            ContactItem<Object> contactItem = (ContactItem<Object>) tag;

            String title = contactItem.getTitle();
            if (!TextUtils.isEmpty(title)) {
                View avatarContainer = LayoutInflater.from(context).inflate(
                        R.layout.invited_member_avatar, null);
                avatarView = (MXAvatarImageView) avatarContainer.findViewById(R.id.iv_avatar);
                // Entries flagged as not valid emails, which are the typed text entries, get an
                // avatar with no border and no rounded corners.
                if (!isValidEmail) {
                    avatarView.setBorderWidth(0);
                    avatarView.setCornerRadius(0);
                }
                avatarView.setTag(tag);
                avatarContainer.setTag(tag);
                avatarContainer.setOnClickListener(new InvitedMemberClickListener(this,
                        contactItem));
                avatarView.setAvatar(data, alt);
                TextView nameView = (TextView) avatarContainer.findViewById(R.id.tv_name);
                nameView.setText(title);

                // Index 0 puts the newest invitee first.
                this.avatarContainer.addView(avatarContainer, 0);
                if (listener != null) {
                    listener.onInviteeSelected(contactItem);
                }

                // The margin is set on the params the view holds once it has been added to the
                // container.
                LinearLayout.LayoutParams params = (LayoutParams) avatarContainer
                        .getLayoutParams();
                params.rightMargin = 10;

                updateHolderVisibility();
            }
        }

        return avatarView;
    }

    /**
     * Scans only the container's direct children, whose tags are the ContactItem set in addAvatar.
     */
    private View findAvatarView(ContactItem<?> contactItem) {
        if (contactItem == null) {
            return null;
        }

        final int countOfAvatar = avatarContainer.getChildCount();
        for (int i = 0; i < countOfAvatar; i++) {
            View avatarView = avatarContainer.getChildAt(i);
            if (avatarView != null) {
                ContactItem<?> _contactItem = (ContactItem<?>) avatarView.getTag();
                // This compares identity, not sameAs, so a different object for the same person is
                // not found.
                if (_contactItem == contactItem) {
                    return avatarView;
                }
            }
        }

        return null;
    }

    private void removeInvitee(ContactItem<?> contactItem) {
        View avatarView = findAvatarView(contactItem);
        if (avatarView != null) {
            avatarContainer.removeView(avatarView);
            updateHolderVisibility();
        }
    }

    @SuppressWarnings("unchecked")
    public void updateAvatar(ContactItem<?> contactItem) {
        // Recomputes the image path and alt key the same way addContact does for a board contact.
        View view = findAvatarView((ContactItem<?>) contactItem);
        if (view != null) {
            MXAvatarImageView imageView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            imageView.setAvatar(
                    getAvatarPath((ContactItem<com.belrazo.binder.board.ContactItem>) contactItem),
                    ContactItem.getIndexKey(getContact(
                            (ContactItem<com.belrazo.binder.board.ContactItem>) contactItem)));
            updateHolderVisibility();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ContactListModel) {
            // data is cast to a ContactListEvent whenever the observable is a ContactListModel.
            ContactListModel.ContactListEvent event = (ContactListModel.ContactListEvent) data;
            switch (event.type) {
            // contact added
            case 100:
                ContactItem<?> contactItem = event.contact;
                Object value = contactItem.getValue();
                // Values of any other type get no avatar.
                if (value instanceof com.belrazo.binder.board.ContactItem) {
                    addContact((ContactItem<com.belrazo.binder.board.ContactItem>) contactItem);
                } else if (value instanceof String) {
                    addTextEntry((ContactItem<String>) contactItem);
                } else if (value instanceof BoardUserProfile) {
                    addMember((ContactItem<BoardUserProfile>) contactItem);
                }
                break;
            // contact removed
            case 101:
                // The listener is told of the removal even when no avatar matched.
                removeInvitee(event.contact);
                if (listener != null) {
                    listener.onInviteeRemoved(event.contact);
                }
                break;
            }
        }

    }

    private String getAvatarPath(ContactItem<com.belrazo.binder.board.ContactItem> contactItem) {
        ContactItem<com.belrazo.binder.board.ContactItem> _contactItem = contactItem;
        if (_contactItem != null) {
            com.belrazo.binder.board.ContactItem contact = _contactItem.getValue();
            if (contact != null) {
                // The avatar path is the path part of the contact's page URI, or null when it has
                // none.
                URI uri = contact.getPageUri();
                return uri != null ? uri.getPath() : null;
            }
        }

        return null;
    }

    private com.belrazo.binder.board.ContactItem getContact(
            ContactItem<com.belrazo.binder.board.ContactItem> contactItem) {
        return (contactItem == null) ? null : contactItem.getValue();
    }

    private void addContact(ContactItem<com.belrazo.binder.board.ContactItem> contactItem) {
        addAvatar(getAvatarPath(contactItem), ContactItem.getIndexKey(getContact(contactItem)),
                contactItem, true);
    }

    private void addMember(ContactItem<BoardUserProfile> contactItem) {
        if (contactItem != null) {
            @SuppressWarnings("unchecked")
            BoardUserProfile user = contactItem.getValue();
            if (user != null) {
                URI uri = user.getAvatarUri();
                addAvatar(uri != null ? uri.getPath() : null, ContactItem.getIndexKey(user),
                        contactItem, true);
            }
        }
    }

    private void addTextEntry(ContactItem<String> contactItem) {
        if (contactItem != null) {
            String text = contactItem.getTitle();
            if (!TextUtils.isEmpty(text)) {
                addAvatar(null, ContactItem.initialsOf(text, null), contactItem, false);
            }
        }
    }

    /**
     * Removes the given avatar view and posts its tag as event 157, which BizDirectoryFragment
     * handles by unchecking that item.
     */
    void removeAvatar(View avatarView) {
        if (avatarContainer != null) {
            avatarContainer.removeView(avatarView);
            updateHolderVisibility();

            // 157: avatar removed from the invitee list
            Event uiEvent = new Event(157);
            uiEvent.setExtra(avatarView.getTag());
            SharedInstances.getSharedInstance().post(uiEvent);
        }
    }

    private void updateHolderVisibility() {
        int count = avatarContainer.getChildCount();
        // The holder shows while the container has at most one child and hides once there are two
        // or more.
        if (count > 1) {
            avatarHolder.setVisibility(View.GONE);
        } else {
            avatarHolder.setVisibility(View.VISIBLE);
        }
    }

    public void setOnInviteeListener(InviteeListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; while it is null no callbacks are made.
     */
    InviteeListener listener;

    public interface InviteeListener {
        public void onInviteeSelected(ContactItem contactItem);

        public void onInviteeRemoved(ContactItem contactItem);
    }

}
