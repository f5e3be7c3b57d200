/*
 * Shows a board's members as a row of views plus a settings list, and lets the user change member
 * roles, remove or invite members and share the board. When the arguments carry a non-empty board
 * id, onActivityCreated takes the active board from ActiveBinderHolder and builds a BoardPresenter
 * with this fragment as its listener. The presenter's callbacks (onBoardLoaded, onMemberAdded,
 * onMemberUpdated, onMemberRemoved) keep memberAdapter and the memberGroup child views in step. A
 * member click stores that member in the UserContactModel singleton, and the popup menu, the
 * profile screen and the remove event read it back from there. Subclasses supply the list adapter
 * and the invite type.
 */
package com.belrazo.binder.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.ErrorAlerts;
import com.belrazo.binder.InviteManager;
import com.belrazo.binder.R;
import com.belrazo.binder.ScreenSize;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.board.ActiveBinderHolder;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BinderTypes.BoardAccessLevel;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardResource;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardListener;
import com.belrazo.binder.board.BoardPresenter;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.CreateMeetModel;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.InviteToBinderModel;
import com.belrazo.binder.board.MeetSearchModel;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.calendar.ScheduleMeetFragment;
import com.belrazo.binder.category.BinderInfoAdapter;
import com.belrazo.binder.contacts.InviteMembersFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.sdk.InviteToChatCallback;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.binder.share.ShareMenu;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.ImageUtil;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.FlowLayout;
import com.belrazo.binder.widget.ListViewLayout;
import com.belrazo.binder.widget.ProgressHud;
import com.belrazo.binder.widget.uitableview.listener.CellClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder member listing fragment
 */
public abstract class BaseMemberListFragment extends BaseDialogHostFragment
    implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, ActionBarConfigurerProvider, BoardListener, CellClickListener {
    /**
     * Argument key for the screen this page was opened from; onCreate reads it into optionSource
     * and falls back to OPTION_SRC_NONE when it is absent.
     */
    public static final String BINDER_OPTION_SOURCE = "binder_option_src";
    public static final int OPTION_SRC_NONE = 0;
    public static final int OPTION_SRC_CHAT = 1;
    public static final int OPTION_SRC_BINDER = 2;

    private static final String TAG = "MXBinderMemberListFragment";
    public static final String ARG_BOARD_ID = "board_id";

    protected FlowLayout memberGroup;
    protected MemberListAdapter memberAdapter;
    protected BoardPresenter controller;
    protected BoardItem boardInfo;

    /**
     * One of the OPTION_SRC_ values. onPause clears the active board only for the chat and binder
     * sources.
     */
    protected int optionSource;

    /**
     * Set by onGetLinkSuccess just before the share context menu opens, and read later by the
     * Public Link and copy actions.
     */
    private String shareLink;
    /**
     * Invisible anchor registered for the context menu, so onGetLinkSuccess can open the share
     * menu from code.
     */
    private View dummyView;
    private ShareMenu shareManager;
    protected BinderInfoAdapter listAdapter;

    protected ListViewLayout listView;
    /**
     * A single listener instance is set on every member view that addMemberView builds.
     */
    private View.OnClickListener itemClickListener = new MemberItemClickListener(this);

    /**
     * Returns null when the fragment has no arguments; onActivityCreated treats null and empty
     * alike and then skips all board setup.
     */
    protected String getBoardId() {
        return getArguments() == null ? null : getArguments().getString(ARG_BOARD_ID);
    }

    @Override
    public void onPause() {
        if (optionSource == OPTION_SRC_BINDER || optionSource == OPTION_SRC_CHAT) {
            Activity a = super.getActivity();
            if (a != null && a.isFinishing()) {
                //leave the active binder in case the activity is swithed without finish
                ActiveBinderHolder.getInstance().setActiveBoard(null);
            }
        }

        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            optionSource = b.getInt(BINDER_OPTION_SOURCE, OPTION_SRC_NONE);
        }

        //creating adapter need context
        memberAdapter = new MemberListAdapter(ApplicationDelegate.getContext());
        shareManager = ShareMenu.create();
    }

    /**
     * Finishes the stack activity, so every saveAndClose path closes the screen.
     */
    protected void closeScreen() {
        ActivityUtils.finishStackActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_binder_options, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both helpers are released and nulled, so later calls such as onActivityResult or the
        // context menu actions see null and do nothing.
        if (controller != null) {
            controller.release();
            controller = null;
        }

        if (shareManager != null) {
            shareManager.release();
            shareManager = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All board setup depends on a board id argument. Without one, controller stays null and
        // listView gets no adapter. The progress HUD shown here is dismissed by onBoardLoaded or
        // onBoardLoadFailed.
        if (!TextUtils.isEmpty(getBoardId())) {
            ProgressHud.show(getActivity());
            // A new adapter replaces the one from onCreate. memberGroup still holds the views that
            // onViewCreated built from the earlier adapter until reloadMembers rebuilds them.
            memberAdapter = new MemberListAdapter(ApplicationDelegate.getContext());
            // The presenter is built from the holder's active board, not from the board id
            // argument; the argument only decides whether this block runs.
            boardInfo = ActiveBinderHolder.getInstance().getActiveBoard();
            controller = BoardPresenter.ofBoardWithListener(boardInfo, true, false, this);
            controller.reset();
            listAdapter = createAdapter(controller);
            // listView is already set here because onViewCreated runs before onActivityCreated.
            listView.setAdapter(listAdapter);

            if (shareManager != null) {
                shareManager.setActivity(getActivity());
                shareManager.setBoardModel(controller.getSession());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        memberGroup = (FlowLayout) view.findViewById(R.id.member_group);
        // This runs before onActivityCreated creates the presenter, so on first creation it builds
        // views from the adapter made in onCreate.
        rebuildMemberViews();

        listView = (ListViewLayout) view.findViewById(R.id.tableView);
        listView.setOnCellClickListener(this);

        dummyView = view.findViewById(R.id.MX_DummyView);
        if (dummyView != null) {
            super.registerForContextMenu(dummyView);
        }

        // On first creation controller is still null here, so this hides the member row only when
        // the view is rebuilt for a hidden board.
        if (controller != null && controller.getBoard().isHidden()) {
            if (memberGroup != null) {
                memberGroup.setVisibility(View.GONE);
            }
        }

        // Paired with the unregister call in onDestroyView.
        SharedInstances.getSharedInstance().register(this);
    }

    private void rebuildMemberViews() {
        if (memberAdapter == null || memberGroup == null) {
            return;
        }

        // Child views are rebuilt in adapter order, so child i matches adapter item i;
        // refreshMemberViews, updateMemberView and onMemberRemoved rely on that match.
        memberGroup.removeAllViews();
        int size = memberAdapter.getCount();
        for (int i = 0; i < size; i++) {
            addMemberView(i);
        }
    }

    /**
     * Rebinds each existing child view to the adapter item at the same index, without creating new
     * views. It is used after sorting, which can move items. Indexes that have no child view are
     * skipped.
     */
    private void refreshMemberViews() {
        if (memberAdapter == null || memberGroup == null) {
            return;
        }

        int count = memberAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View v = memberGroup.getChildAt(i);
            if (v != null) {
                memberAdapter.getView(i, v, memberGroup);
            }
        }
    }

    private void updateMemberView(BoardUserProfile member) {
        if (memberAdapter == null || memberGroup == null) {
            return;
        }

        int count = memberAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View v = memberGroup.getChildAt(i);
            if (v != null) {
                BoardUserProfile item = memberAdapter.getItem(i);
                if (item.getBoardUserId() != 0 && member == item) {
                    memberAdapter.getView(i, v, memberGroup);
                    break;
                }
            }
        }
    }

    /**
     * Inserts one member view at index, which keeps child i aligned with adapter item i. Indexes
     * out of range, including -1, are ignored. memberGroup is not checked here, so it must already
     * be set.
     */
    private void addMemberView(int index) {
        if (memberAdapter == null) {
            return;
        }

        int count = memberAdapter.getCount();
        if (index < 0 || index >= count) {
            return;
        }

        View v = memberAdapter.getView(index, null, memberGroup);
        v.setOnClickListener(itemClickListener);
        memberGroup.addView(v, index);
    }

    @Override
    public void onDestroyView() {
        SharedInstances.getSharedInstance().unregister(this);

        if (dummyView != null) {
            super.unregisterForContextMenu(dummyView);
        }

        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(R.string.Share_Options);
        // Item id 5 is handled in onContextItemSelected, which shares shareLink as text.
        menu.addSubMenu(0, 5, 0, R.string.Public_Link);

        // Save to Album is offered only when the session has at least one image, note, video, PDF
        // or whiteboard page. For example, two image pages plus one page of another type give a
        // count of 2, so the item is added.
        int count = 0;
        if (controller != null && controller.getSession() != null) {
            for (PageAssets pageItem : controller.getSession().getPages()) {
                if (pageItem.getPageType() == BinderTypes.PageType.PAGE_TYPE_IMAGE ||
                    pageItem.getPageType() == BinderTypes.PageType.PAGE_TYPE_NOTE ||
                    pageItem.getPageType() == BinderTypes.PageType.PAGE_TYPE_VIDEO ||
                    pageItem.getPageType() == BinderTypes.PageType.PAGE_TYPE_PDF ||
                    pageItem.getPageType() == BinderTypes.PageType.PAGE_TYPE_WHITEBOARD) {
                    count++;
                }
            }
        }

        if (count > 0) {
            menu.add(Menu.NONE, 2, Menu.NONE, ApplicationDelegate.getString(R.string.Save_to_Album));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The ids match those used in onCreateContextMenu: 5 for the public link and 2 for save to
        // album.
        switch (item.getItemId()) {
            case 4: {
                Bundle a = new Bundle();
                a.putInt("invite_type", 9);
                // Request code 100 is the one onActivityResult checks before it forwards the
                // returned list to shareManager.
                ActivityUtils.startFragmentForResult(getActivity(), this, 100, MXInviteActivity.class, null, a);
                break;
            }
            case 5: {
                if (shareManager != null) {
                    ShareMenu.shareText(shareLink);
                }

                break;
            }
            case 1: {
                if (null != shareManager) {
                    shareManager.copyLinkToClipboard(shareLink);
                }

                // The copy action returns false directly, the same value every other branch
                // reaches at the end.
                return false;
            }
            case 2: {
                //save to album
                if (boardInfo != null && shareManager != null && controller != null) {
                    BoardBase2 b = controller.getSession();
                    if (b != null) {
                        List<PageAssets> pages = b.getPages();
                        shareManager.saveToAlbum(pages);
                    }
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
            return;

        // A null intent has already returned above. Only request 100 with RESULT_OK is handled:
        // the "data" extra is read as a string list and passed to shareManager.shareToRecipients.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> emails = data.getStringArrayListExtra("data");
            if (shareManager != null) {
                shareManager.shareToRecipients(emails);
            }
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean configDefault) {
        return new MemberActionBarCallback(this);
    }

    /**
     * Called through MemberItemClickListener for each member view. The view's tag is expected to
     * be a MemberListAdapter.MemberRowHolder, and views without one are ignored. The invite item
     * is recognised by identity with MemberListAdapter.inviteItem and starts an invite.
     */
    protected void onMemberClick(View v) {
        if (memberGroup == null) {
            return;
        }

        MemberListAdapter.MemberRowHolder holder = (MemberListAdapter.MemberRowHolder) v.getTag();
        if (holder == null) {
            return;
        }

        if (holder.member == MemberListAdapter.inviteItem) {
            //Invite
            inviteToChat();
        } else if (memberAdapter != null) {
            if (holder.member != null) {
                //Show popup menu with selected row
                UserContactModel.getInstance().setSelectedItem(holder.member);
                // Members the controller lets this user edit get the role popup; all others open
                // straight to their profile.
                if (controller.canEditMember(holder.member)) {
                    showMemberPopupMenu(v);
                } else {
                    openMemberProfile();
                }
            }
        }
    }

    /**
     * Each menu item id is the string resource id of its title, which is how
     * MemberMenuItemListener tells the items apart. Nothing is added when no member is selected or
     * the controller does not allow editing that member.
     */
    private void buildMemberMenu(Menu menu) {
        BoardUserProfile bu = UserContactModel.getInstance().getSelectedItem();
        if (bu == null) return;

        if (menu != null && controller.canEditMember(bu)) {
            menu.add(Menu.NONE, R.string.Profile, Menu.NONE, R.string.Profile);
            // While offline, only Profile and Remove are offered. Online, an editor gets Make as
            // Viewer, a viewer gets Make as Editor, and an owner gets no role item.
            if (!controller.isOffline()) {
                switch (bu.getBoardAccessLevel()) {
                    case BOARD_READ_WRITE: {
                        menu.add(Menu.NONE, R.string.Make_as_Viewer, Menu.NONE, R.string.Make_as_Viewer);
                        break;
                    }
                    case BOARD_READ: {
                        menu.add(Menu.NONE, R.string.Make_as_Editor, Menu.NONE, R.string.Make_as_Editor);
                        break;
                    }
                    case BOARD_OWNER:
                    default:
                        break;
                }
            }
            menu.add(Menu.NONE, R.string.Remove, Menu.NONE, R.string.Remove);
        }
    }


    /**
     * Package-private so MemberMenuItemListener can call it. If an external UserProfileCallback is
     * registered, it opens the selected member's profile by alias. Otherwise ProfileFragment opens
     * in a stack activity with the subclass's invite type.
     */
    void openMemberProfile() {
        UserProfileCallback callback = InviteManager.getInstance().getUserProfileCallback();
        if (callback != null) {
            BoardUserProfile item = UserContactModel.getInstance().getSelectedItem();
            if (item != null) {
                callback.openUserProfile(item.getUserAlias(), null);
            }
        } else {
            Bundle b = new Bundle();
            b.putInt("invite_type", getInviteType());
            ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class, ProfileFragment.class.getName(), b);
        }
    }

    private void showMemberPopupMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        buildMemberMenu(popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new MemberMenuItemListener(this));
        popupMenu.show();
    }

    /**
     * Returns early when there is no controller or session, or when ErrorAlerts.allowAll rejects
     * the action.
     */
    protected void inviteToChat() {
        if (controller == null || !ErrorAlerts.allowAll(getActivity())) {
            return;
        }

        BoardBase2 board = controller.getSession();
        if (board == null) {
            return;
        }

        InviteToBinderModel.getInstance().setListener(board);
        // A registered InviteToChatCallback receives the board id; without one, MXInviteActivity
        // opens with getInviteType() as its invite_type.
        InviteToChatCallback callback = InviteManager.getInstance().getInviteToChatCallback();
        if (callback != null) {
            callback.onInviteToChat(board.getBoardId(), null);
        } else {
            Bundle b = new Bundle();
            b.putInt("invite_type", getInviteType());
            ActivityUtils.startStackActivityWithArgs(getActivity(), MXInviteActivity.class, b);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the R.id.btn_right_text click is handled; it hides the keyboard before saving and
        // closing.
        if (v.getId() == R.id.btn_right_text) {
            UiUtils.hideKeyboard(ApplicationDelegate.getContext(), v);
            saveAndClose();
        }
    }

    /**
     * Dispatches on the event code. Codes 132 and 133 change the board's default access, but only
     * when this user owns the session: 133 sets read-write and 132 sets read. Code 144 carries a
     * cover image path as its extra. Code 152 is the code the remove confirmation in
     * MemberMenuItemListener is shown with; it removes the member currently selected in
     * UserContactModel.
     */
    protected void processEvent(Event event) {
        final int eventId = event.getCode();

        switch (eventId) {
            case 132:
            case 133: {
                //edit permission changed
                if (controller != null) {
                    BoardBase2 b = controller.getSession();
                    if (b != null && b.isOwner()) {
                        // set access level
                        BoardAccessLevel level = BoardAccessLevel.BOARD_READ;
                        if (133 == eventId) {
                            level = BoardAccessLevel.BOARD_READ_WRITE;
                        }

                        b.setDefaultAccess(level);
                    }
                }
                break;
            }
            case 144: {
                String path = (String) event.getExtra();
                onCoverChanged(path);
                break;
            }
            case 152: {
                removeMember(UserContactModel.getInstance().getSelectedItem());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Scales the image at path to ScreenSize.defaultThumbSize and sends the scaled path through
     * the controller. An empty path, a missing controller or an empty scaled path means nothing is
     * sent. saveAndClose runs in every case, so the screen closes even when nothing was sent.
     */
    private void onCoverChanged(String path) {
        if (!TextUtils.isEmpty(path) && controller != null) {
            String newPath = ImageUtil.scaleImageToCache(path, ScreenSize.defaultThumbSize[0], ScreenSize.defaultThumbSize[1]);
            Log.d(TAG, "onBinderCoverChanged(), new path: " + newPath);
            if (!TextUtils.isEmpty(newPath)) {
                controller.sendCommand(newPath);
            }
        }

        saveAndClose();
    }

    /**
     * The default does nothing and allows the close. Subclasses can override it to save, and
     * return false to keep the screen open for an editor.
     */
    protected boolean saveChanges() {
        return true;
    }

    /**
     * Both branches end in closeScreen; subclasses can only block the close for users who have
     * edit permission.
     */
    protected void saveAndClose() {
        if (!hasEditPermission()) {
            closeScreen();
        } else {
            if (saveChanges()) {
                closeScreen();
            }
        }
    }

    /**
     * For a hidden board, this only hides the member row and leaves the adapter unchanged.
     * Otherwise the adapter is cleared and refilled with the controller's members plus the invite
     * item, then sorted. memberGroup is then rebuilt so its child views follow the new order.
     * Without a controller, the adapter is left empty.
     */
    private void reloadMembers() {
        if (controller != null && controller.getBoard().isHidden()) {
            if (memberGroup != null) {
                memberGroup.setVisibility(View.GONE);
            }
        } else {
            if (memberAdapter == null) {
                return;
            }

            memberAdapter.clear();
            UiUtils.recycleView(memberGroup);
            if (controller != null) {
                List<BoardUserProfile> ms = controller.getMembers();
                memberAdapter.addAll(ms);
                memberAdapter.add(MemberListAdapter.inviteItem);
                memberAdapter.sortMembers();
                rebuildMemberViews();
            }
        }
    }

    /**
     * invite members to binder from contacts
     */
    protected void inviteFromContacts() {
        if (controller == null || !ErrorAlerts.allowAll(getActivity())) {
            return;
        }

        CreateMeetModel.getInstance();
        CreateMeetModel.release();
        CreateMeetModel.getInstance().setMeet(controller.getBoard());
        // Only a MediaActivity host can switch to InviteMembersFragment; with any other host, the
        // meet model is set but no invite screen opens.
        if (getActivity() instanceof MediaActivity) {
            Bundle b = new Bundle();
            b.putInt("invite_type", 3);
            ((MediaActivity) getActivity()).switchDialog(this, InviteMembersFragment.class.getName(), b);
        }
    }

    /**
     * Package-private for MemberMenuItemListener. Returns 10001 when there is no controller or
     * session; otherwise it returns whatever setDefaultAccess returns. The menu listener ignores
     * the result.
     */
    int makeMemberEditor(BoardUserProfile bu) {
        int ret = 10001;
        if (controller != null) {
            BoardBase2 board = controller.getSession();
            if (board != null) {
                // set editor
                ret = board.setDefaultAccess(bu, BoardAccessLevel.BOARD_READ_WRITE);
            }
        }

        return ret;
    }

    /**
     * Works like makeMemberEditor, with the same 10001 fallback, but sets read access.
     */
    int makeMemberViewer(BoardUserProfile bu) {
        int ret = 10001;
        if (controller != null) {
            BoardBase2 board = controller.getSession();
            if (board != null) {
                // set viewer
                ret = board.setDefaultAccess(bu, BoardAccessLevel.BOARD_READ);
            }
        }

        return ret;
    }

    /**
     * Returns 10001 when there is no controller. Whenever a controller exists it returns 10000,
     * even when the session is null and removeMember is not called. processEvent ignores the
     * result.
     */
    private int removeMember(BoardUserProfile bu) {
        int ret;
        if (controller == null) {
            ret = 10001;
        } else {
            BoardBase2 board = controller.getSession();
            if (board != null) {
                board.removeMember(bu);
            }
            ret = 10000;
        }

        return ret;
    }

    /**
     * Called from onActivityCreated with the new presenter; the returned adapter is set on
     * listView.
     */
    abstract protected BinderInfoAdapter createAdapter(BoardPresenter ctrl);

    /**
     * Passed as the invite_type extra when ProfileFragment or MXInviteActivity is opened.
     */
    abstract protected int getInviteType();

    @Override
    public void onBoardStateChanged() {
    }

    @Override
    public void onPageCreated(PageAssets page) {
    }

    @Override
    public void onPageUpdated(PageAssets page) {
    }

    @Override
    public void onPageDeleted(PageAssets page) {
    }

    @Override
    public void onPageOrderUpdated() {
        Logger.logDebug(TAG, "boardPageOrderUpdated");
    }

    /**
     * Ignored once the fragment is detached. When addOrReplaceMember returns true, a view is
     * inserted at the member's index. Sorting can then reorder items, so every row is rebound to
     * keep child i matching item i.
     */
    @Override
    public void onMemberAdded(BoardUserProfile bu) {
        Logger.logDebug(TAG, "boardUserCreated()");
        if (!super.isDetached() && memberAdapter != null && memberAdapter.addOrReplaceMember(bu)) {
            addMemberView(memberAdapter.indexOfMember(bu));
            memberAdapter.sortMembers();
            refreshMemberViews();
        }
    }

    @Override
    public void onMemberUpdated(BoardUserProfile bu) {
        Logger.logDebug(TAG, "boardUserUpdated()");
        // Sorting can move items, so all rows are rebound after sorting.
        if (!super.isDetached() && memberAdapter != null && memberAdapter.replaceMember(bu)) {
            memberAdapter.sortMembers();
            refreshMemberViews();
        }
    }

    @Override
    public void onMemberRemoved(BoardUserProfile bu) {
        Logger.logDebug(TAG, "boardUserDeleted()");
        if (!super.isDetached() && memberAdapter != null) {
            // The index is read before removeMember changes the adapter, so the view removed is
            // the one at the member's old position. An index of -1 leaves both the adapter and the
            // views unchanged.
            int index = memberAdapter.indexOfMember(bu);
            if (index != -1 && memberAdapter.removeMember(bu)) {
                memberGroup.removeViewAt(index);
            }
        }
    }

    @Override
    public void onSyncComplete() {
    }

    @Override
    public void onSyncFailed(int errCode, String errMsg) {
    }

    @Override
    public void onBoardRefreshed() {
    }

    /**
     * Left empty here. onGetLinkSuccess calls super.showAlertWithCode directly, so its alert comes
     * from the base class version.
     */
    public void showAlertWithCode(int errCode, String errMsg) {
    }

    @Override
    public void onMemberRequestSuccess() {
    }

    @Override
    public void onMemberRequestFailed(int errCode, String errMsg) {
    }

    @Override
    public void onMemberApproveRequestSuccess() {
        Logger.logDebug(TAG, "onBoardViewEvent(), Action_onBoardMemberRequestSuccess");
        reloadMembers();
    }

    @Override
    public void onMemberApproveRequestFailed(int errCode, String errMsg) {
    }

    @Override
    public void onResourceList(List<PageAssets> pages, String state) {
    }

    @Override
    public void onResourceListFailed(int errCode, String errMsg, String state) {
    }

    @Override
    public void onGetLinkSuccess(String boardLink, String extra) {
        // An empty link shows an alert instead of the menu. A non-empty link is stored before the
        // context menu opens on dummyView, because the Public Link and copy items read shareLink
        // when they are chosen.
        if (TextUtils.isEmpty(boardLink)) {
            super.showAlertWithCode(0, getString(R.string.Public_share_link_is_not_ready_yet_please_try_later));
        } else {
            shareLink = boardLink;
            if (dummyView != null) {
                dummyView.showContextMenu();
            }
        }
    }

    @Override
    public void onGetLinkFailed(int errCode, String errMsg) {
    }

    @Override
    public void onBoardLoadProgress(long completed, long total, Object data) {
    }

    /**
     * Dismisses the HUD shown in onActivityCreated; the member row is left as it was.
     */
    @Override
    public void onBoardLoadFailed(Object data) {
        ProgressHud.dismiss();
    }

    @Override
    public void onBoardUpdated(Object data) {
    }

    @Override
    public void onBoardSyncProgress(long completed, long total, Object data) {
    }

    @Override
    public void onBoardSynced(Object data) {
    }

    @Override
    public void onBoardSyncFailed(Object data) {
    }

    @Override
    public void onEntryCreated(BoardResource entry) {
    }

    @Override
    public void onEntryUpdated(BoardResource entry) {
    }

    @Override
    public void onEntryDeleted(BoardResource entry) {
    }

    @Override
    public void onFeedCreated(FeedItem feedItem) {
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
    public void onFeedDone(FeedItem feedItem) {
    }

    @Override
    public void onFeedFailed(FeedItem feedItem) {
    }

    @Override
    public void onFeedTransfer(FeedItem feedItem, long completed, long total) {
    }

    @Override
    public void onEntryActionSuccess(String result, String extra, BoardResource entry) {
    }

    @Override
    public void onEntryActionFailed(int errCode, String errMsg, BoardResource entry) {
    }

    @Override
    public void onFeedUploadSuccess(String result, String extra, FeedItem feedItem) {
    }

    @Override
    public void onFeedUploadFailed(int errCode, String errMsg, FeedItem feedItem) {
    }

    @Override
    public void onFeedDownloadSuccess(String result, String extra, FeedItem feedItem) {
    }

    @Override
    public void onFeedDownloadFailed(int errCode, String errMsg, FeedItem feedItem) {
    }

    @Override
    public void onBoardDeleted() {
    }

    @Override
    public void onBoardDeleteFailed(int errCode, String errMsg) {
    }

    @Override
    public void onMemberRoleChanged(BoardUserProfile bu) {
    }

    @Override
    public void onBoardLeft() {
    }

    @Override
    public void onPageProgress(PageAssets page, long completed, long total) {
    }

    @Override
    public void onPageUploadProgress(PageAssets page, long completed, long total) {
    }

    /**
     * Without boardInfo or memberAdapter, only the HUD is dismissed and members are not loaded.
     * Templates use display mode 0 and other boards use 1; the mode is set before reloadMembers
     * fills the adapter.
     */
    @Override
    public void onBoardLoaded(boolean fromCache) {
        Logger.logDebug(TAG, "onBoardLoadSuccess");
        ProgressHud.dismiss();
        if (boardInfo != null && memberAdapter != null) {
            if (boardInfo.isTemplate()) {
                memberAdapter.setDisplayMode(0);
            } else {
                memberAdapter.setDisplayMode(1);
            }

            reloadMembers();
        }
    }

    @Override
    public void onBoardClosed() {
    }

    @Override
    public void onFeedStatusChanged(FeedItem feedItem, int oldStatus, int newStatus) {
    }

    @Override
    public void onBoardReset() {
    }

    /**
     * Handles the fragment's own popup items. Both meet items return true even when the host is
     * not a MediaActivity and nothing opens. Any other id returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final boolean ret;
        if (item.getItemId() == R.id.menu_meet_now) {
            inviteFromContacts();
            ret = true;
        } else if (item.getItemId() == R.id.menu_schedule_meet) {
            if (controller != null) {
                MeetSearchModel.getInstance().setSecondaryMeet(controller.getBoard());
            }

            Bundle b = new Bundle();
            b.putInt("schedule_type", 1);
            if (getActivity() instanceof MediaActivity) {
                ((MediaActivity) getActivity()).switchDialog(this, ScheduleMeetFragment.class.getName(), b);
            }
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * True only for read-write or owner access on the session. It is false when there is no
     * controller or session, and then saveAndClose closes without calling saveChanges.
     */
    protected boolean hasEditPermission() {
        boolean ret = false;
        if (controller != null) {
            BoardBase2 b = controller.getSession();
            if (b != null && (b.getAccess() == BoardAccessLevel.BOARD_READ_WRITE ||
                b.getAccess() == BoardAccessLevel.BOARD_OWNER)) {
                ret = true;
            }
        }

        return ret;
    }
}
