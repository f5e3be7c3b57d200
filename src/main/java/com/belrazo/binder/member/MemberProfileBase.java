/*
 * Base screen for a member's profile, built as a list fragment whose header holds the message and
 * voice call buttons and whose rows are the boards found for a board id. Subclasses fill the
 * fields through the protected setters and loadAvatar overloads, name the contact through
 * getPrimaryId and getSecondaryId, and call loadSharedBinders to attach the adapter. Clicks come
 * through onClick: message runs startChat, voice call runs startMeet, and the phone field opens a
 * call dialog handled by CallDialogClickListener. onUserContactEvent turns contact events into
 * call button state and dismissal of the progress HUD that startChat shows.
 */
package com.belrazo.binder.member;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.ContactItem;
import com.belrazo.binder.board.ContactRepository;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.contacts.ContactsAdapter2;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.event.SelectMessage;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.DialogQueueListFragment;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.MXAvatarImageView;
import com.belrazo.binder.widget.ProgressHud;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class MemberProfileBase extends DialogQueueListFragment implements View.OnClickListener, ActionBarConfigurerProvider {
    private MXAvatarImageView avatarView;
    private TextView nameText;
    private TextView statusText;
    private TextView emailText;
    /**
     * Package-visible so CallDialogClickListener can read the number at click time.
     */
    TextView phoneText;
    private ImageView sectionIcon;

    private View headerView;
    private Button messageButton;
    private Button voiceCallButton;
    private TextView binderCountText;
    /**
     * Package-visible for ProfileScrollListener; assigned by loadSharedBinders and nulled in
     * onDestroy, so it is null before the first load and after destruction.
     */
    ContactsAdapter2 contactAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the views ViewRecycler holds for this adapter before the reference is dropped.
        ViewRecycler.releaseViews(contactAdapter);
        contactAdapter = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent because it is attached as a list header in onViewCreated
        // rather than placed in the layout.
        headerView = inflater.inflate(R.layout.member_profile_header, null);
        rootView = inflater.inflate(R.layout.fragment_member_profile, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //init views
        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        statusText = (TextView) view.findViewById(R.id.tv_status);
        emailText = (TextView) view.findViewById(R.id.tv_email);
        // Probes whether any installed app can handle a mailto view intent; only then are email
        // addresses in the field made into clickable links, otherwise the text stays plain.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:xxxxxxxxxx@xxxxxxx.xxx"));
        if (ActivityUtils.canResolve(ApplicationDelegate.getContext(), intent)) {
            emailText.setLinksClickable(true);
            emailText.setAutoLinkMask( Linkify.EMAIL_ADDRESSES );
            emailText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            emailText.setLinksClickable(false);
        }
        phoneText = (TextView) view.findViewById(R.id.tv_phone);
        phoneText.setOnClickListener(this);
        sectionIcon = (ImageView) view.findViewById(R.id.iv_indicator);
        messageButton = (Button) headerView.findViewById(R.id.btn_message);
        messageButton.setOnClickListener(this);
        voiceCallButton = (Button) headerView.findViewById(R.id.btn_voice_call);
        voiceCallButton.setOnClickListener(this);
        // Starts disabled; onUserContactEvent enables it when an event 13 reports a status other
        // than unregistered.
        voiceCallButton.setEnabled(false);
        binderCountText = (TextView) headerView.findViewById(R.id.tv_binder_count);
        // Added here, before loadSharedBinders calls setAdapter, because older Android versions
        // reject a header added after the adapter is set.
        super.getListView().addHeaderView(headerView);
        super.getListView().setRecyclerListener(new ProfileRecyclerListener(this));
    }

    @Override
    public ActionBarConfigurer createConfigurer(final boolean enableClose) {
        return new ProfileActionBarConfig2(this, enableClose);
    }

    @Override
    public void onClick(final View v) {
        final int vId = v.getId();

        // Both left buttons go back one fragment, while the right text button finishes the whole
        // stack activity.
        if (R.id.btn_left_image == vId) {
            this.goBack();
        } else if (R.id.btn_right_text == vId) {
            ActivityUtils.finishStackActivity(getActivity());
        } else if (R.id.btn_left_text == vId) {
            this.goBack();
        } else if (R.id.btn_message == vId) {
            startChat();
        } else if (R.id.btn_voice_call == vId) {
            startMeet();
        } else if (R.id.tv_phone == vId) {
            // An empty number or a device without telephony makes the tap do nothing, so the
            // dialog only appears when a call can be placed.
            if (TextUtils.isEmpty(phoneText.getText()) || !UiUtils.hasTelephony())
                return;
            // The dialog title is a centered TextView 100 pixels high showing the number; Call
            // hands off to CallDialogClickListener and Cancel just closes the dialog.
            TextView dlgTitle = new TextView(getActivity());
            dlgTitle.setText(phoneText.getText());
            dlgTitle.setGravity(Gravity.CENTER);
            dlgTitle.setHeight(100);
            new AlertDialog.Builder(getActivity(), 3).setCustomTitle(dlgTitle)
                    .setNegativeButton(R.string.Cancel, null)
                    .setPositiveButton(R.string.Call, new CallDialogClickListener(this)).create()
                    .show();
        }
    }

    /**
     * Get primary id for the selected contact
     *
     * @return id string
     */
    protected String getPrimaryId() {
        // Returning null makes startChat and startMeet add no contact id unless getSecondaryId
        // returns one.
        return null;
    }

    /**
     * Get secondary id for the selected contact
     *
     * @return id string
     */
    protected String getSecondaryId() {
        // Consulted only when getPrimaryId returns null or empty; a null here as well leaves the
        // contact out of both id lists.
        return null;
    }

    /**
     * The progress HUD is shown before the lookup. Without a contact repository it is dismissed at
     * once; otherwise it is dismissed only by event types 20 or 21 in onUserContactEvent.
     */
    private void startChat() {
        ProgressHud.show(getActivity());
        final ContactRepository contactRepo = UserContactModel.getInstance().getStore();
        if (contactRepo != null) {
            // Ids go into two lists: the primary id and the email into uniqueIds, the secondary id
            // and the server path into uniqueIds2, each second choice used only when the first is
            // empty. Example: primary "p1" and email "e1" give [p1, e1] and []; no primary,
            // secondary "s1", no email and server path "sp" give [] and [s1, sp].
            List<String> uniqueIds = new ArrayList<String>();
            List<String> uniqueIds2 = new ArrayList<String>();
            String primaryId = getPrimaryId();
            String secondaryId = getSecondaryId();
            if (!TextUtils.isEmpty(primaryId)) {
                uniqueIds.add(primaryId);
            } else if (!TextUtils.isEmpty(secondaryId)) {
                uniqueIds2.add(secondaryId);
            }
            String mxId = UserProfileModel.getInstance().getEmail();
            String uniqueUri = UserProfileModel.getInstance().getServerPath();

            if (!TextUtils.isEmpty(mxId)) {
                uniqueIds.add(mxId);
            } else if (!TextUtils.isEmpty(uniqueUri)) {
                uniqueIds2.add(uniqueUri);
            }

            // An existing board found for these ids is reused: only the first match is opened
            // through addBinderWithName, with no name given.
            List<BoardItem> boardList = contactRepo.findMembers(uniqueIds, uniqueIds2);
            if (null != boardList && !boardList.isEmpty()) {
                UserContactModel.getInstance().addBinderWithName(boardList.get(0), null);
            } else {
                // With no match the repository is asked to create a board from the same two id
                // lists, with null for the remaining arguments.
                int sessCode = contactRepo.addMembersToBoard(uniqueIds, uniqueIds2, null, null);
                if (sessCode == 10001) {
                    return;
                }
            }
        } else {
            ProgressHud.dismissAndRestoreOrientation();
        }
    }

    /**
     * Unlike startChat, only the contact's id goes into the lists and no progress HUD is shown;
     * the topic is the _Meet string formatted with UserProfileModel's email, and
     * MeetStartedListener2 takes over once the meet begins.
     */
    private void startMeet() {
        String primaryId = getPrimaryId();
        String secondaryId = getSecondaryId();
        String user = UserProfileModel.getInstance().getEmail();
        String topic = ApplicationDelegate.getFormattedString(R.string._Meet, user);
        List<String> uniqueIds = new ArrayList<String>();
        List<String> uniqueIds2 = new ArrayList<String>();

        if (!TextUtils.isEmpty(primaryId)) {
            uniqueIds.add(primaryId);
        } else if (!TextUtils.isEmpty(secondaryId)) {
            uniqueIds2.add(secondaryId);
        }

        MeetManager.startCall(topic, uniqueIds, uniqueIds2, new MeetStartedListener2(this));
    }

    protected void goBack() {
        ActivityUtils.popFragment(getActivity());
    }

    public void onUserContactEvent(final SelectMessage msg){
        switch(msg.getEventType()){
        case 13:
            // Event 13 carries an Object[] whose second element is the email contact status, so
            // the array must hold at least two entries; any status other than
            // EMAIL_CONTACT_UNREGISTERED, null included, enables the call button.
            final Object[] detail = (Object[]) msg.getData();
            if(detail[1] == BinderTypes.EmailContactStatus.EMAIL_CONTACT_UNREGISTERED){
                setCallEnabled(false);
            }else {
                setCallEnabled(true);
            }
            break;
        case 14:
            setCallEnabled(false);
            break;
        // Event 20 clears the HUD and ends the whole stack activity; event 21 only clears the HUD
        // and leaves the profile open.
        case 20:
            ProgressHud.dismissAndRestoreOrientation();
            ActivityUtils.finishStackActivity(getActivity());
            break;
        case 21:
            ProgressHud.dismissAndRestoreOrientation();
            break;
        default:
            break;
        }
    }

    /**
     * Does nothing when email is null.
     */
    protected void checkEmailStatus(String email) {
        if (null != email) {
            UserContactModel.getInstance().lookupEmailStatus(email);
        }
    }

    protected void setCallEnabled(boolean isEnabled) {
        // Unlike the other setters this has no null check, so it must run only after onViewCreated
        // has assigned voiceCallButton.
        voiceCallButton.setEnabled(isEnabled);
    }

    /**
     * Uses the large profile picture path when it is non-empty, otherwise a null path with the
     * contact index key; a null user clears both. Example: a large URI with path "/a/b.png" gives
     * setAvatar("/a/b.png", key), and no URI gives setAvatar(null, key).
     */
    protected void loadAvatar(BoardUserProfile user) {
        if (null != avatarView) {
            if (null == user) {
                avatarView.setAvatar(null, null);
            } else {
                URI localURI = user.getUserProfileLargeUri();
                if(localURI != null && !TextUtils.isEmpty(localURI.getPath())) {
                    avatarView.setAvatar(localURI.getPath(), com.belrazo.binder.contacts.ContactItem.getIndexKey(user));
                } else {
                    avatarView.setAvatar(null, com.belrazo.binder.contacts.ContactItem.getIndexKey(user));
                }
            }
        }
    }

    /**
     * Same rules as the other overload but with the icon URI; the index key comes from the
     * contacts package ContactItem helper, not from the board ContactItem type passed in.
     */
    protected void loadAvatar(ContactItem contactItem) {
        if (null != avatarView) {
            if (null == contactItem) {
                avatarView.setAvatar(null, null);
            } else {
                URI localURI = contactItem.getIconUri();
                if(localURI != null && !TextUtils.isEmpty(localURI.getPath())) {
                    avatarView.setAvatar(localURI.getPath(), com.belrazo.binder.contacts.ContactItem.getIndexKey(contactItem));
                } else {
                    avatarView.setAvatar(null, com.belrazo.binder.contacts.ContactItem.getIndexKey(contactItem));
                }
            }
        }
    }

    protected void setNameText(String name) {
        if (null != nameText) {
            nameText.setText(name);
        }
    }

    protected void setStatusText(String status) {
        if (null != statusText) {
            statusText.setText(status);
            if (TextUtils.isEmpty(status)) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setEmailText(String email) {
        if (null != emailText) {
            // An empty value only hides the field; the previous text stays in the view.
            if (TextUtils.isEmpty(email)) {
                emailText.setVisibility(View.GONE);
            } else {
                emailText.setVisibility(View.VISIBLE);
                emailText.setText(email);
            }
        }
    }

    protected void setPhoneText(String phone) {
        if (null != phoneText) {
            // As with email, an empty number hides the field without clearing it; onClick checks
            // the text, but a hidden view receives no taps.
            if (TextUtils.isEmpty(phone)) {
                phoneText.setVisibility(View.GONE);
            } else {
                phoneText.setVisibility(View.VISIBLE);
                phoneText.setText(phone);
            }
        }
    }

    protected void setAvatarPresence(boolean isOnline) {
        if (null != avatarView) {
            avatarView.setOnline(isOnline);
        }
    }

    /**
     * Sections 1 to 3 each set their own section drawable and any other value hides the icon; only
     * the default case changes visibility, so the known sections show only while the icon is still
     * visible.
     */
    protected void setSectionIcon(int section) {
        if (null != sectionIcon) {
            switch (section) {
                case 1:
                    sectionIcon.setImageResource(R.drawable.section_local_contacts);
                    break;
                case 2:
                    sectionIcon.setImageResource(R.drawable.section_google_contacts);
                    break;
                case 3:
                    sectionIcon.setImageResource(R.drawable.section_belrazo_contacts);
                    break;
                default:
                    sectionIcon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Builds a fresh adapter on every call and always attaches it, even when empty. Example: a
     * search returning 3 boards shows the Shared_Binders label with header dividers on, 1 board
     * shows Shared_Binder, and none hides the label and turns dividers off; an empty boardId skips
     * the search and leaves the divider setting as it was.
     */
    protected void loadSharedBinders(String boardId) {
        contactAdapter = new ContactsAdapter2(getActivity());

        if (TextUtils.isEmpty(boardId)) {
            if (null != binderCountText) {
                binderCountText.setVisibility(View.GONE);
            }
        } else {
            List<BoardItem> boardList = UserContactModel.getInstance().searchMembers(boardId);
            if (null != boardList && !boardList.isEmpty()) {
                contactAdapter.addAll(boardList);
                if (null != binderCountText) {
                    binderCountText.setVisibility(View.VISIBLE);
                    if (boardList.size() > 1) {
                        binderCountText.setText(R.string.Shared_Binders);
                    } else {
                        binderCountText.setText(R.string.Shared_Binder);
                    }
                }
                super.getListView().setHeaderDividersEnabled(true);
            } else {
                if (null != binderCountText) {
                    binderCountText.setVisibility(View.GONE);
                }
                super.getListView().setHeaderDividersEnabled(false);
            }
        }

        // The scroll listener dereferences contactAdapter without a check, so it is attached only
        // after the adapter is assigned at the top of this method.
        getListView().setOnScrollListener(new ProfileScrollListener(this));
        getListView().setAdapter(contactAdapter);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // The profile is dismissed first; positions count the header row, whose item is not a
        // BoardItem, so a tap on the header only dismisses.
        ActivityUtils.dismissFragment(getActivity(), this);
        Object cItem = l.getAdapter().getItem(position);
        if (cItem instanceof BoardItem) {
            MXConversationActivity.openBinderNoCall(getActivity(), (BoardItem) cItem);
        }
    }
}
