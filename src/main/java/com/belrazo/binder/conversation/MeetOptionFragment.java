/*
 * Lets the user pick meet members and a topic, then start or schedule a meet. onCreate fetches the
 * user board and registers with CreateMeetModel. onViewCreated wires the topic row, the grid, the
 * schedule button and the select-all box, and onActivityCreated fills a MeetMemberAdapter with
 * every board member except the current user and selects them all. Taps toggle single members, a
 * double tap on the grid flips select-all, and contacts invited from the invite screen are
 * appended when ContactsUpdateObserver reports them. startMeet and scheduleMeet both gather the
 * selected items and the topic text before handing off to MeetManager or MeetSearchModel.
 */
package com.belrazo.binder.conversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.ScreenSize;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.ActiveBinderHolder;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardListener;
import com.belrazo.binder.board.BoardResource;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.ContactListModel;
import com.belrazo.binder.board.CreateMeetModel;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.MeetSearchModel;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.calendar.ScheduleMeetFragment;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.contacts.ContactSourceFactory;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.member.MXInviteActivity;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The fragment for user to setup meet
 */
public class MeetOptionFragment extends BaseDialogHostFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, TopicEditDialog.TopicListener,
        ActionBarConfigurerProvider, BoardListener, Observer {
    /**
     * Source of the initial members and the board given to MeetSearchModel; when it is null an
     * error is logged and the grid starts empty.
     */
    private BoardItem userBoard;
    /**
     * Created in onActivityCreated only when userBoard exists, then cleaned up and cleared in
     * onDestroy.
     */
    private BoardBase2 boardBase;
    /**
     * The same instance is added in onCreate and removed in onDestroy, so it must not be replaced
     * in between.
     */
    private Observer boardObserver = new ContactsUpdateObserver(this);

    // UI components
    private TextView topicText;
    private View topicLine;
    private GridView gridView;
    private Button scheduleButton;
    private CheckBox selectAllBox;

    /**
     * Created in onActivityCreated, so methods that can run earlier check it for null.
     */
    private MeetMemberAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBoard = ActiveBinderHolder.getInstance().getUserBoard();
        if (userBoard == null) {
            Logger.logError("MeetOptionFragment", "onCreate(), mUserBoard is null.");
        }
        CreateMeetModel.getInstance().initialize();
        CreateMeetModel.getInstance().addContactListObserver(boardObserver);
        // The fragment's own update method is empty; only boardObserver reacts to the model.
        CreateMeetModel.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when userBoard was missing, or after an earlier cleanup.
        if (boardBase != null) {
            boardBase.cleanup();
            boardBase = null;
        }
        CreateMeetModel.getInstance().removeContactListObserver(boardObserver);
        CreateMeetModel.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the inherited field; the parameter of the same name in onViewCreated shadows
        // it.
        rootView = inflater.inflate(R.layout.fragment_meet_option, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        topicLine = rootView.findViewById(R.id.line_meet_topic);
        topicLine.setOnClickListener(new EditTopicClickListener(this));

        gridView = (GridView) rootView.findViewById(android.R.id.list);
        float screenDensity = ActivityUtils.getDensity(ApplicationDelegate.getContext());
        // Column width is the first tileSize entry scaled by density, paired with the row height
        // that the adapter derives from the second entry.
        int tileWidth = UiUtils.isTablet(ApplicationDelegate.getContext()) ? (int) (screenDensity * ScreenSize.tileSize[0]) :
                (int) (screenDensity * ScreenSize.tileSize[0]);
        gridView.setColumnWidth(tileWidth);
        gridView.setOnItemClickListener(this);

        scheduleButton = (Button) rootView.findViewById(R.id.btn_schedule_meet);
        scheduleButton.setOnClickListener(this);
        // Hidden from the start; its clicks still go through onClick to scheduleMeet.
        scheduleButton.setVisibility(View.GONE);

        selectAllBox = (CheckBox) rootView.findViewById(R.id.chk_select_all);
        // Checked to match onActivityCreated selecting every member.
        selectAllBox.setChecked(true);
        selectAllBox.setOnClickListener(this);
        gridView.setOnTouchListener(new GridTouchListener(this));

        topicText = (TextView) rootView.findViewById(R.id.tv_meet_topic);
        // The default topic uses the first non-empty value among display name, avatar URL and
        // email, formatted into the _Meet string.
        String name = UserProfileModel.getInstance().getDisplayName();
        if (TextUtils.isEmpty(name)) {
            name = UserProfileModel.getInstance().getAvatarUrl();
        }
        if (TextUtils.isEmpty(name)) {
            name = UserProfileModel.getInstance().getEmail();
        }
        topicText.setText(ApplicationDelegate.getFormattedString(R.string._Meet, name));
    }

    /**
     * Edit Meet Topic
     */
    final void editTopic() {
        // Does nothing until onViewCreated has found the topic view.
        if (topicText != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("editTopic");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // The dialog opens with the current topic and reports edits through onTopicChanged.
            TopicEditDialog dialog = TopicEditDialog.newInstance(topicText.getText().toString());
            dialog.setCallback(this);
            dialog.show(getFragmentManager(), "editTopic");
        }
    }

    @Override
    public void onTopicChanged(String topic) {
        // A null or empty topic is ignored, so the previous topic stays.
        if (topicText != null && !TextUtils.isEmpty(topic)) {
            topicText.setText(topic);
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean landscape) {
        // The same configurer serves both orientations; the landscape flag is not read.
        return new MeetActionBarConfigurer(this);
    }

    @Override
    public void onClick(View view) {
        // One handler for the action bar buttons, the schedule button and the select-all box,
        // picked by view id; other ids do nothing.
        int id = view.getId();
        if (R.id.btn_left_text == id) {
            cancel();
        } else if (R.id.btn_right_text == id) {
            startMeet();
        } else if (R.id.btn_schedule_meet == id) {
            scheduleMeet();
        } else if (R.id.chk_select_all == id) {
            toggleSelectAll(view);
        }
    }

    private void scheduleMeet() {
        // The shared search model is initialized and reset before this board and the selected
        // contacts are set on it.
        MeetSearchModel.getInstance().initialize();
        MeetSearchModel.getInstance().reset();
        MeetSearchModel.getInstance().setSecondaryMeet(userBoard);
        if (adapter != null) {
            List<ContactItem<?>> selectedItems = adapter.getSelectedItems();
            MeetSearchModel.getInstance().addContacts(selectedItems);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("schedule_type", 1);
        bundle.putBoolean("invitation_feature_enabled", false);
        // The topic is sent as null if the topic view was never found.
        bundle.putString("input_topic", topicText != null ? topicText.getText().toString() : null);
        ActivityUtils.startStackActivityWithFragmentClass(getActivity(), MXStackActivity.class, ScheduleMeetFragment.class, bundle);
        // The schedule screen is launched before this screen is finished.
        ActivityUtils.finishStackActivity(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A topic dialog restored by the fragment manager is pointed at this fragment again, so
        // its edits still reach onTopicChanged.
        TopicEditDialog dialog = (TopicEditDialog) getFragmentManager().findFragmentByTag("editTopic");
        if (dialog != null) {
            dialog.setCallback(this);
        }

        adapter = new MeetMemberAdapter(ApplicationDelegate.getContext());

        if (userBoard != null) {
            boardBase = ApplicationDelegate.getSdk().createBoardCache();
            // Members are read straight after loadBoard, so the grid starts with whatever
            // getMembers returns at that moment.
            boardBase.loadBoard(this, userBoard);
            // Notify-on-change is off while members are added and sorted; the grid draws the final
            // list only once setAdapter runs below.
            adapter.setNotifyOnChange(false);
            List<BoardUserProfile> bMemberList = boardBase.getMembers();
            if (bMemberList != null) {
                for (BoardUserProfile user : bMemberList) {
                    // The current user is left out, so the grid shows only the other members.
                    if (!user.isCurrentUser()) {
                        ContactItem<BoardUserProfile> bUserItem =
                                new ContactItem<>(user);
                        adapter.add(bUserItem);
                    }
                }
                adapter.sortItems();
            }
            // Runs even when the member list is null, and with notify-on-change off it sends no
            // notification.
            adapter.selectAll();
        }
        // Null when onViewCreated has not run; the adapter is then never attached.
        if (gridView != null) {
            gridView.setAdapter(adapter);
        }
    }

    private void startMeet() {
        // Nothing starts while MeetManager reports a meet in progress.
        if (!MeetManager.checkMeetInProgress(true)) {
            List<String> userIds = new ArrayList<>();
            List<String> emailUsers = new ArrayList<>();
            if (adapter != null) {
                List<ContactItem<?>> selectedItems = adapter.getSelectedItems();
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        ContactItem<?> contactItem = selectedItems.get(i);
                        if (contactItem != null) {
                            // A contact with an alias or name goes to userIds; failing that, one
                            // with an email goes to emailUsers; one with neither is dropped. For
                            // example, a member with a name plus an invitee with only an email
                            // puts one entry in each list.
                            String userId = contactItem.getAliasOrName();
                            String email = contactItem.getEmail();

                            if (!TextUtils.isEmpty(userId)) {
                                userIds.add(userId);
                            } else if (!TextUtils.isEmpty(email)) {
                                emailUsers.add(email);
                            }
                        } else {
                            // A null entry aborts the whole start, so startCall is never reached.
                            return;
                        }
                    }
                }
            }
            // With no adapter or no selection both lists are empty and the call is still placed;
            // MeetStartedHandler acts once the meet is up.
            MeetManager.startCall(topicText != null ? topicText.getText().toString() : null, userIds, emailUsers, new MeetStartedHandler(this));
        }
    }

    private void toggleSelectAll(View checkBox) {
        if (adapter != null) {
            // The box's state has already been flipped by the click or by DoubleTapListener, and
            // that new state sets the direction.
            if (selectAllBox.isChecked()) {
                adapter.selectAll();
            } else {
                adapter.deselectAll();
            }
        }
    }

    final void cancel() {
        // Also called by MeetStartedHandler once a meet has started.
        ActivityUtils.finishStackActivity(getActivity());
    }

    /**
     * This fragment is the listener given to boardBase.loadBoard, but this callback and every
     * other BoardListener method below have empty bodies, so board events leave the grid
     * unchanged.
     */
    public void onBoardLoaded() {

    }

    public void onPageAssetsAdded(PageAssets assets) {

    }

    public void onPageAssetsUpdated(PageAssets assets) {

    }

    public void onPageAssetsDeleted(PageAssets assets) {

    }

    @Override
    public void onBoardUpdated() {

    }

    public void onUserAdded(BoardUserProfile user) {

    }

    @Override
    public void onUserUpdated(BoardUserProfile user) {

    }

    public void onUserDeleted(BoardUserProfile user) {

    }

    public void onUsersLoaded() {

    }

    public void onUsersLoadFailed(int errCode, String msg) {

    }

    public void onBoardSaved() {

    }

    public void onBoardSaveFailed(int errCode, String msg) {

    }

    @Override
    public void onBoardDeleted() {

    }

    @Override
    public void onBoardDeleteFailed(int errCode, String msg) {

    }

    @Override
    public void onBoardLeft() {

    }

    @Override
    public void onBoardLeaveFailed(int errCode, String msg) {

    }

    public void onPageAssetsCreated(List<PageAssets> assetsList, String msg) {

    }

    public void onPageAssetsCreateFailed(int errCode, String msg, String detail) {

    }

    public void onFileUploaded(String msg, String origMsg) {

    }

    public void onFileUploadFailed(int errCode, String msg) {

    }

    @Override
    public void onDownloadProgress(long size, long totalSize, Object obj) {

    }

    public void onDownloadCompleted(Object obj) {

    }

    @Override
    public void onDownloadFailed(Object obj) {

    }

    @Override
    public void onUploadProgress(long size, long totalSize, Object obj) {

    }

    public void onUploadCompleted(Object obj) {

    }

    @Override
    public void onUploadFailed(Object obj) {

    }

    public void onPageAdded(PageItem page) {

    }

    public void onPageUpdated(PageItem page) {

    }

    public void onPageDeleted(PageItem page) {

    }

    @Override
    public void onFeedAdded(FeedItem feedItem) {

    }

    @Override
    public void onFeedUpdated(FeedItem feedItem) {

    }

    @Override
    public void onFeedDeleted(FeedItem feedItem) {

    }

    @Override
    public void onFeedProgress(FeedItem feedItem, double progress) {

    }

    @Override
    public void onFeedDownloaded(FeedItem feedItem) {

    }

    public void onFeedDownloadFailed(FeedItem feedItem) {

    }

    public void onFeedDownloadProgress(FeedItem feedItem, long size, long totalSize) {

    }

    public void onPageCopied(String msg, String origMsg, PageItem page) {

    }

    public void onPageCopyFailed(int errCode, String msg, PageItem page) {

    }

    public void onFeedCopied(String msg, String origMsg, FeedItem fItem) {

    }

    public void onFeedCopyFailed(int errCode, String msg, FeedItem fItem) {

    }

    public void onFeedMoved(String msg, String origMsg, FeedItem fItem) {

    }

    public void onFeedMoveFailed(int errCode, String msg, FeedItem fItem) {

    }

    public void onResourceCopied(String msg, String origMsg, BoardResource resource) {

    }

    public void onResourceCopyFailed(int errCode, String msg, BoardResource resource) {

    }

    @Override
    public void onMembersInvited() {

    }

    @Override
    public void onMembersInviteFailed(int errCode, String msg) {

    }

    public void onUserStatusChanged(BoardUserProfile user) {

    }

    public void onBoardSynced() {

    }

    public void onPageAssetsUploadProgress(PageAssets assets, long size, long totalSize) {

    }

    public void onPageAssetsDownloadProgress(PageAssets assets, long size, long totalSize) {

    }

    public void onBoardStateChanged(boolean z) {

    }

    @Override
    public void onBoardReset() {

    }

    public void onFeedsLoaded() {

    }

    public void onFeedsPageLoaded(FeedItem feedItem, int total, int all) {

    }

    public void onFeedsLoadFailed(int errCode, String msg) {

    }

    public void onPageAssetsRequested(String msg) {

    }

    public void onPageAssetsLoadFailed(int errCode, String msg, PageAssets assets) {

    }

    public void onPageAssetsLoaded(String msg, PageAssets assets) {

    }

    public void onPagesLoaded() {

    }

    public void onPagesLoadFailed(int errCode, String msg) {

    }

    public void onPageLoaded(String msg) {

    }

    public void onResourceDownloadProgress(BoardResource resource, long size, long totalSize) {

    }

    public void onResourceDownloaded(BoardResource resource) {

    }

    public void onResourceDownloadFailed(BoardResource resource) {

    }

    public void onPageThumbnailUpdated(PageItem page) {

    }

    public void onResourceItemAdded(ResourceItem resourceItem) {

    }

    public void onResourceItemUpdated(ResourceItem resourceItem) {

    }

    public void onResourceItemDeleted(ResourceItem resourceItem) {

    }

    public void onResourcesLoaded() {

    }

    public void onResourcesLoadFailed(int errCode, String msg) {

    }

    public void onTodosLoaded() {

    }

    public void onTodosUpdated() {

    }

    public void onTodosLoadFailed(int errCode, String msg) {

    }

    public void onBoardShared(String msg) {

    }

    public void onBoardShareFailed(int errCode, String msg) {

    }

    public void onTransferCanceled(Object obj) {

    }

    public void onTransferStarted(Object obj) {

    }

    public void onTransferProgress(long size, long totalSize, Object obj) {

    }

    public void onBoardExported(String msg) {

    }

    public void onBoardExportFailed(int errCode, String msg) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the grid's own adapter: the sentinel opens the invite screen, and
        // any other contact toggles unless it wraps the current user.
        Object item = parent.getAdapter().getItem(position);
        if (item == MeetMemberAdapter.inviteItem) {
            openInviteMembers();
        } else if (item instanceof ContactItem) {
            ContactItem<?> mItem = (ContactItem<?>) item;
            Object value = mItem.getValue();
            if (!(value instanceof BoardUserProfile) || !((BoardUserProfile) value).isCurrentUser()) {
                toggleMemberSelection(mItem);
            }
        }
    }

    private void openInviteMembers() {
        Bundle bundle = new Bundle();
        // Type 8 is the same number loadInvitedMembers passes to ContactSourceFactory.forType.
        bundle.putInt("invite_type", 8);
        ActivityUtils.startStackActivityWithArgs(getActivity(), MXInviteActivity.class, bundle);
    }

    private void toggleMemberSelection(ContactItem<?> contact) {
        if (adapter != null && contact != null) {
            // Unselecting any member unchecks select-all. Selecting one checks it again only when
            // isAllSelected then holds, for example when the last unselected member of three is
            // picked.
            contact.setSelected(!contact.isSelected());
            if (!contact.isSelected()) {
                selectAllBox.setChecked(false);
            } else {
                if (adapter.isAllSelected()) {
                    selectAllBox.setChecked(true);
                }
            }
            // Redraws the tiles so bindView shows the new check state.
            adapter.notifyDataSetChanged();
        }
    }

    final void loadInvitedMembers() {
        if (adapter != null) {
            // Reads the contact source of type 8, the same number openInviteMembers sends as
            // invite_type; a null source skips the sort and the refresh.
            ContactListModel m = ContactSourceFactory.forType(8);
            if (m != null) {
                List<ContactItem<?>> mList = m.getContacts();
                if (mList != null) {
                    for (ContactItem<?> contact : mList) {
                        // Each contact is cloned before setSelected is called, so the flag is set
                        // on the copy added to the grid rather than on the source's item.
                        ContactItem<?> sContact = (ContactItem<?>) contact.clone();
                        sContact.setSelected(true);
                        adapter.add(sContact);
                    }
                }
                // Sorting after the adds keeps members ordered by title, and the explicit notify
                // redraws even if notify-on-change is still off.
                adapter.sortItems();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registered with CreateMeetModel in onCreate but does nothing; contact changes arrive through
     * boardObserver instead.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Flips the select-all box and applies it as a click would; returning false reports the double
     * tap as unconsumed.
     */
    public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            selectAllBox.setChecked(!selectAllBox.isChecked());
            toggleSelectAll(selectAllBox);
            return false;
        }
    }

    /**
     * Built during field initialization when the fragment is constructed; GridTouchListener feeds
     * it every grid touch.
     */
    GestureDetector gestureDetector = new GestureDetector(getActivity(), new DoubleTapListener());
}
