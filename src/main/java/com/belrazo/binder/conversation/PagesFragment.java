/*
 * Drives the page grid of one board. The user can check pages in edit mode to copy, move, share,
 * delete or group them, and can rename, ungroup or share a page group from a menu. Board data
 * comes from viewModel, which is taken from the ConversationHost if one was set before
 * initBoardViewModel ran. Input arrives through onClick for buttons, the shared Otto bus (Events
 * to processEvent, DataMessages to onBoardViewEvent) and user-state broadcasts through
 * UserStateReceiver. Most results go back out as numbered Events on that same bus. In the
 * two-column layout the bottom-bar views are never looked up.
 */
package com.belrazo.binder.conversation;

import android.content.BroadcastReceiver;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.InviteManager;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardPageAssets;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.service.UserStateBroadcasts;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.widget.CheckableImageButton;
import com.belrazo.binder.widget.InputDialogFragment;
import com.belrazo.binder.widget.ProgressHud;

import java.util.ArrayList;
import java.util.List;

public class PagesFragment extends BoardPagesFragment implements View.OnClickListener, ActionBarConfigurerProvider {
    /**
     * Package-private so CheckChangeListener can hide it. It is null until onViewCreated runs, and
     * it stays null in the two-column layout.
     */
    Button editButton;

    private Button doneButton;
    private Button moveButton;
    private Button copyButton;
    private Button shareButton;
    private Button deleteButton;
    private Button groupButton;
    /**
     * Kept so onDestroy can unregister the same observer that onViewCreated registered on the
     * adapter.
     */
    private DataSetObserver pagesObserver;
    /**
     * Toggle for the add-page toolbox. Its checked state decides whether toolboxHolder is shown
     * and whether updateEditButton may change the edit button.
     */
    protected CheckableImageButton addPageButton;
    /**
     * Its visibility is changed by onClick, by event 160 and, through a simulated click, by
     * closeAddPageToolbox.
     */
    private ViewGroup toolboxHolder;
    /**
     * Child 0 is shown normally and child 1 in edit mode. The index is saved in
     * onSaveInstanceState and restored in onViewCreated.
     */
    private ViewSwitcher bottomBarSwitcher;
    private ConversationHost boardController;
    /**
     * Created together with the fragment, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver userStateReceiver = new UserStateReceiver(this);
    /**
     * While true, a successful public-URL result is handled here instead of in the base class.
     * Within this class, only the failure callback clears it.
     */
    private boolean waitingPublicUrl;
    /**
     * Holds the reqId from the most recent public-URL success that arrived while waitingPublicUrl
     * was set.
     */
    private String publicViewUrl2;

    /**
     * Set controller of curent board.
     */
    public void setBoardController(ConversationHost controller) {
        // Must be called before initBoardViewModel for the host's session to be used; once
        // viewModel exists, a later call does not replace it.
        boardController = controller;
    }

    @Override
    protected void initBoardViewModel() {
        // Runs only while viewModel is null, so an existing model is kept.
        if (viewModel == null) {
            if (boardController != null) {
                // Reuses the host's board session when a host was set; with no host, the base
                // class sets up the model itself.
                viewModel = boardController.getBoardSession();
            } else {
                super.initBoardViewModel();
            }
        }
    }

    /**
     * Closes the toolbox by simulating a tap on the add-page button, so the button's normal click
     * handling does the work. Returns true only when the toolbox was visible and a click was
     * performed; onItemClick calls it after opening the sub-pages dialog.
     */
    public boolean closeAddPageToolbox() {
        if (toolboxHolder != null && toolboxHolder.getVisibility() == View.VISIBLE && addPageButton != null) {
            addPageButton.performClick();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug("MXPagesFragment", "onCreate");
        // These registrations last from onCreate to onDestroy, longer than the view does, so the
        // view fields may be null when handlers run.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userStateReceiver, UserStateBroadcasts.createIntentFilter());
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves which bottom-bar child is showing and the add-page button's visibility, so
        // onViewCreated can restore both after the fragment is recreated.
        if (bottomBarSwitcher != null) {
            outState.putInt("displayedChild", bottomBarSwitcher.getDisplayedChild());
        }

        if (addPageButton != null) {
            outState.putInt("visibilityOfAddPageButton", addPageButton.getVisibility());
        }
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // In the two-column layout none of the views below are looked up, so every button field
        // stays null.
        if (isTwoColumnLayout()) {
            return;
        }

        addPageButton = (CheckableImageButton) root.findViewById(R.id.btn_add_page);
        addPageButton.setOnCheckedChangeListener(new CheckChangeListener(this));

        // When InviteManager supplies a click listener, it replaces this fragment as the add
        // button's handler, so the btn_add_page branch of onClick is not reached from this button.
        // The request source is tagged PAGE_THUMBNAIL and the button starts unchecked.
        View.OnClickListener listener = InviteManager.getInstance().getMoreClickListener();
        if (listener == null) {
            addPageButton.setOnClickListener(this);
        } else {
            addPageButton.setOnClickListener(listener);
            InviteManager.getInstance().setRequestFrom("PAGE_THUMBNAIL");
            addPageButton.setChecked(false);
        }

        // Starts disabled; onEnabledChanged or onBoardPagesChanged enables it once the board's
        // access is known.
        addPageButton.setEnabled(false);

        toolboxHolder = (ViewGroup) root.findViewById(R.id.toolbox_holder);
        bottomBarSwitcher = (ViewSwitcher) root.findViewById(R.id.vs_bottom_bar);

        // Saved state takes priority over branding: after recreation the saved visibility (default
        // VISIBLE) is used; otherwise the showAddFile branding flag decides. For example, rotating
        // in edit mode restores child 1 with the add button GONE.
        int displayedChild = 0;
        int visibilityOfAddPageButton;
        if (savedInstanceState != null) {
            displayedChild = savedInstanceState.getInt("displayedChild", 0);
            visibilityOfAddPageButton = savedInstanceState.getInt("visibilityOfAddPageButton", View.VISIBLE);
        } else {
            visibilityOfAddPageButton = BrandingConfig.getInstance().showAddFile() ? View.VISIBLE : View.GONE;
        }

        addPageButton.setVisibility(visibilityOfAddPageButton);
        bottomBarSwitcher.setDisplayedChild(displayedChild);

        editButton = (Button) root.findViewById(R.id.btn_page_edit);
        editButton.setOnClickListener(this);

        moveButton = (Button) root.findViewById(R.id.btn_page_move);
        moveButton.setOnClickListener(this);

        copyButton = (Button) root.findViewById(R.id.btn_page_copy);
        copyButton.setOnClickListener(this);

        shareButton = (Button) root.findViewById(R.id.btn_page_share);
        shareButton.setOnClickListener(this);

        doneButton = (Button) root.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);

        deleteButton = (Button) root.findViewById(R.id.btn_page_delete);
        deleteButton.setOnClickListener(this);

        groupButton = (Button) root.findViewById(R.id.btn_page_group);
        groupButton.setOnClickListener(this);

        // The observer is registered only if the adapter already exists at this point; if it does
        // not, data changes never update the button states.
        if (adapter != null) {
            pagesObserver = new PagesDataObserver(this);
            adapter.registerDataSetObserver(pagesObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the add-page toggle to unchecked on every pause; toolboxHolder's visibility is
        // not touched here.
        if (addPageButton != null) {
            addPageButton.setChecked(false);
        }
    }

    @Override
    public void onDestroy() {
        Logger.logDebug("MXPagesFragment", "onDestroy");
        // Undoes the bus and broadcast registrations made in onCreate before the base class is
        // destroyed.
        SharedInstances.getSharedInstance().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userStateReceiver);
        if (adapter != null && pagesObserver != null) {
            adapter.unregisterDataSetObserver(pagesObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Posts event 167 only when the button reads checked after the tap. toolboxHolder is then
        // shown or hidden to match that same checked state.
        if (R.id.btn_add_page == id) {
            if (addPageButton != null) {
                if (addPageButton.isChecked()) {
                    SharedInstances.getSharedInstance().post(new Event(167));
                }
                toolboxHolder.setVisibility(addPageButton.isChecked() ? View.VISIBLE : View.GONE);
            }
        } else if (R.id.btn_left_image == id) {
            goBack();
        } else if (R.id.btn_back == id) {
            getActivity().finish();
        } else if (R.id.btn_cancel == id) {

        } else if (R.id.btn_page_copy == id) {
            copyOrMovePages(id);
        } else if (R.id.btn_page_move == id) {
            // Copy needs no privilege, but move, share and delete each call checkPrivileges first;
            // if it fails, a toast appears and nothing else happens.
            if (checkPrivileges()) {
                copyOrMovePages(id);
            }
        } else if (R.id.btn_page_share == id) {
            if (checkPrivileges()) {
                // When pages are checked, share calls shareWholeBoard; with none checked it posts
                // event 123. Delete follows the same pattern with a confirmation or event 124.
                if (adapter != null && adapter.getCheckedItems().size() > 0) {
                    shareWholeBoard();
                } else {
                    Event event = new Event(123);
                    SharedInstances.getSharedInstance().post(event);
                }
            }
        } else if (R.id.btn_page_delete == id) {
            if (checkPrivileges()) {
                if (adapter != null && adapter.getCheckedItems().size() > 0) {
                    showConfirmDelete();
                } else {
                    Event event = new Event(124);
                    SharedInstances.getSharedInstance().post(event);
                }
            }
        } else if (R.id.btn_page_edit == id) {
            // Enter Edit Mode.
            if (addPageButton != null) {
                // Hides the add button and switches to bottom-bar child 1; resetBottomBar undoes
                // both.
                addPageButton.setVisibility(View.GONE);
            }
            if (bottomBarSwitcher != null) {
                bottomBarSwitcher.setDisplayedChild(1);
            }

            setEditModeAndNotify(true);
        } else if (R.id.btn_done == id) {
            resetBottomBar();
        } else if (id == R.id.btn_page_group) {
            createGroup();
        }
    }

    private void createGroup() {
        // Grouping needs at least two checked pages; with one or none the tap does nothing. The
        // input dialog opens with code 195, which processEvent handles by calling groupPages with
        // the typed text.
        if (adapter != null && adapter.getCheckedItems().size() > 1) {
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("pages", adapter.getCheckedPositions());
            showInput(ApplicationDelegate.getString(R.string.Create_Group), null, 195, R.string.Create, null);
        }
    }

    /**
     * Leaves edit mode by restoring the add button from the branding flag, showing child 0 and
     * posting event 126 through setEditModeAndNotify. Each view step is null-guarded, so this also
     * runs in the two-column layout where the views are absent.
     */
    private void resetBottomBar() {

        if (addPageButton != null && addPageButton.getVisibility() != View.VISIBLE) {
            addPageButton.setVisibility(BrandingConfig.getInstance().showAddFile() ? View.VISIBLE : View.GONE);
        }

        if (bottomBarSwitcher != null && bottomBarSwitcher.getDisplayedChild() != 0) {
            bottomBarSwitcher.setDisplayedChild(0);
        }

        setEditModeAndNotify(false);
    }

    /**
     * Returns canEditBoard(). When that is false, it shows a toast with the board name from
     * viewModel, so viewModel must be non-null on that path.
     */
    private boolean checkPrivileges() {
        boolean ret = true;
        if (!canEditBoard()) {
            ActivityUtils.showToast(ApplicationDelegate.getContext(), getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, viewModel.getBoardName()));
            ret = false;
        }

        return ret;
    }

    protected void goBack() {
        ActivityUtils.popFragment(getActivity());
    }

    /**
     * The id picks copy (true) or move (false) for openCopyMoveScreen. With nothing checked, copy
     * posts event 121 and move posts event 122.
     */
    private void copyOrMovePages(int id) {
        if (adapter != null && adapter.getCheckedItems().size() > 0) {
            if (id == R.id.btn_page_copy) {
                openCopyMoveScreen(true);
            } else {
                openCopyMoveScreen(false);
            }
        } else {
            if (id == R.id.btn_page_copy) {
                Event event = new Event(121);
                SharedInstances.getSharedInstance().post(event);
            } else {
                Event event = new Event(122);
                SharedInstances.getSharedInstance().post(event);
            }
        }
    }

    /**
     * Reached from event 108. It ignores null, empty or unchanged names and otherwise asks
     * viewModel to rename the board; viewModel must be non-null.
     */
    private void previewRename(String boardNameToBeRename) {
        if (boardNameToBeRename == null || boardNameToBeRename.length() == 0) {
            return;
        }
        final String boardName = boardNameToBeRename;

        // Gets current binder name.
        if (viewModel.getBoardName().equals(boardName)) {
            return;
        }

        Logger.logDebug("MXPagesFragment", "rename binder to " + boardName);
        int ret = viewModel.updateBoardName(boardName);
        if (ret == 10000) {
        }
    }

    /**
     * Reached from event 106, with the same guards as previewRename: null, empty and unchanged
     * names are ignored.
     */
    private void renameBinder(String boardNameToBeRename) {
        if (boardNameToBeRename == null || boardNameToBeRename.length() == 0) {
            return;
        }
        final String boardName = boardNameToBeRename;

        // Gets current binder name.
        if (viewModel.getBoardName().equals(boardName)) {
            return;
        }

        Logger.logDebug("MXPagesFragment", "rename binder to " + boardName);
        viewModel.updateBoardName(boardName);
    }

    /**
     * Process Event in binder.
     */
    @Subscribe
    public void processEvent(Event event) {
        // The cases that read text (106, 108, 195, 196) take it from the event Bundle's textInput
        // key, so they expect the event to carry a bundle.
        switch (event.getCode()) {
        case 101:
            // Deletes only while some pages are checked. The positions to delete come from the
            // event bundle's pages list, not from the adapter, and edit mode is left afterward.
            if (adapter != null && adapter.getCheckedItems().size() > 0) {
                Bundle bundle = event.getBundle();
                deletePages(bundle.getIntegerArrayList("pages"));
                resetBottomBar();
            }
            break;
        case 106:
            Bundle bundle = event.getBundle();
            String boardNameToBeRename = bundle.getString("textInput");
            renameBinder(boardNameToBeRename);
            break;
        case 108:
            bundle = event.getBundle();
            boardNameToBeRename = bundle.getString("textInput");
            previewRename(boardNameToBeRename);
            break;
        // Code 130 toggles edit mode and 131 forces it off; both post 125 or 126 through
        // setEditModeAndNotify.
        case 130:
            setEditModeAndNotify(!isEditMode());
            break;
        case 131:
            setEditModeAndNotify(false);
            break;
        case 160:
            if (toolboxHolder != null && addPageButton != null) {
                addPageButton.setChecked(false);
                toolboxHolder.setVisibility(View.GONE);
            }
            break;
        case 195:
            bundle = event.getBundle();
            String groupName = bundle.getString("textInput");
            groupPages(groupName);
            break;
        // Result of the rename-group dialog. The group is renamed only when the text differs from
        // the originalPageGroupName that renamePageGroup put in the bundle, and the name is
        // applied to the adapter's selected group.
        case 196:
            bundle = event.getBundle();
            String orginalPageGroupName = bundle.getString("originalPageGroupName");
            groupName = bundle.getString("textInput");
            if (!TextUtils.equals(orginalPageGroupName, groupName)) {
                if (viewModel != null && adapter != null) {
                    PageAssets page = adapter.getSelectedGroup();
                    if (page != null) {
                        viewModel.renamePage(page, groupName);
                    }
                }
            }
            break;
        case 198:
            resetBottomBar();
            break;
        default:
            break;
        }
    }

    /**
     * Needs a viewModel, a non-empty name and at least two checked pages. For each checked page
     * where isSupported() is true, every page that viewModel.getPagesInGroup returns is added;
     * other non-null pages are added as they are. Example: checked A (supported, getPagesInGroup
     * gives 3 pages) and B (not supported) gives a 4-page list for createPageGroup.
     */
    private void groupPages(String groupName) {

        if (viewModel == null) {
            return;
        }

        if (TextUtils.isEmpty(groupName)) {
            return;
        }

        if (adapter != null && adapter.getCheckedItems().size() > 1) {
            ArrayList<PageAssets> pages = new ArrayList<PageAssets>();
            List<PageAssets> selectedPageAssets = adapter.getCheckedItems();
            if (selectedPageAssets != null) {
                for (PageAssets page : selectedPageAssets) {
                    if (page != null) {
                        if (page.isSupported()) {
                            List<PageAssets> pagesInGroup = viewModel.getPagesInGroup(page);
                            pages.addAll(pagesInGroup);
                        } else {
                            pages.add(page);
                        }
                    }
                }
            }
            viewModel.createPageGroup((List) pages, groupName, (PageAssets) null);
            // Edit mode ends only when a group was actually requested; an empty name or too few
            // checked pages leave the bar as it is.
            resetBottomBar();
        }
    }

    /**
     * Posts 125 when entering edit mode and 126 when leaving, after setEditMode has changed the
     * state, so subscribers see the new mode.
     */
    protected void setEditModeAndNotify(boolean mode) {
        setEditMode(mode);
        if (mode) {
            Event event = new Event(125);
            SharedInstances.getSharedInstance().post(event);
        } else {
            Event event = new Event(126);
            SharedInstances.getSharedInstance().post(event);
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (addPageButton != null) {
            addPageButton.setEnabled(canEditBoard());
        }
        super.onEnabledChanged(enabled);
        fetchBoardPages();
    }

    /**
     * Forwards load completion to onPagesChanged only in the two-column layout; otherwise it does
     * nothing.
     */
    public void onPagesLoaded() {
        if (isTwoColumnLayout()) {
            super.onPagesChanged();
        }
    }

    public void onPagesEmpty() {
    }

    @Override
    public void onBoardUpdated() {
        Logger.logDebug("MXPagesFragment", "boardUpdated()");
        super.onBoardUpdated();
    }

    public void onBoardPagesChanged(BoardUserProfile profile) {
        updateAddButtonState();
    }

    /**
     * Enabled only for BOARD_READ_WRITE or BOARD_OWNER access; any other level, including null,
     * disables the button. Nothing happens until board, addPageButton and viewModel all exist.
     */
    private void updateAddButtonState() {
        if (board == null || addPageButton == null || viewModel == null) {
            return;
        }

        BinderTypes.BoardAccessLevel accessLevel = viewModel.getAccess();
        if (accessLevel == BinderTypes.BoardAccessLevel.BOARD_READ_WRITE || accessLevel == BinderTypes.BoardAccessLevel.BOARD_OWNER) {
            addPageButton.setEnabled(true);
        } else {
            addPageButton.setEnabled(false);
        }
    }

    @Override
    public void onPageCreated(PageAssets page) {
        Logger.logDebug("MXPagesFragment", "boardPageCreated()");
        super.onPageCreated(page);
    }

    /**
     * While waitingPublicUrl is set, the HUD is dismissed and reqId is stored as the URL; a null
     * or empty reqId shows a finish dialog saying the link is not ready. Otherwise the base class
     * handles the result.
     */
    @Override
    public void onBoardRequestPublicViewUrlSuccess(String reqId, String bizToken) {
        Logger.logDebug("MXPagesFragment", "onBoardRequestPublicViewUrlSuccess()");
        if (waitingPublicUrl) {
            ProgressHud.dismissAndRestoreOrientation();
            publicViewUrl2 = reqId;
            if (publicViewUrl2 == null || publicViewUrl2.length() == 0) {
                InputDialogFragment tip = InputDialogFragment.createFinishDialog(getFragmentManager(), null, getString(R.string.Public_share_link_is_not_ready_yet_please_try_later), false);
                this.showDialog(tip);
                return;
            }
        } else {
            super.onBoardRequestPublicViewUrlSuccess(reqId, bizToken);
        }
    }

    /**
     * Dismisses the HUD and posts DataMessage 13 on the bus.
     */
    public void onPublicViewUrlRequested() {
        ProgressHud.dismissAndRestoreOrientation();
        DataMessage dataMessage = new DataMessage(13);
        SharedInstances.getSharedInstance().post(dataMessage);
    }

    /**
     * Dismisses the HUD and posts DataMessage 14 carrying the error code and message.
     */
    public void onPublicViewUrlFailedCode(int errorCode, String message) {
        ProgressHud.dismissAndRestoreOrientation();
        DataMessage dataMessage = new DataMessage(14);
        dataMessage.setErrorCode(errorCode);
        dataMessage.setMessage(message);
        SharedInstances.getSharedInstance().post(dataMessage);
    }

    /**
     * Clears the waiting flag and dismisses the HUD before the base class handles the failure.
     */
    @Override
    public void onBoardRequestPublicViewUrlFailed(int errorCode, String msg) {
        Logger.logDebug("MXPagesFragment", "onBoardRequestPublicViewUrlFailed()");
        if (waitingPublicUrl) {
            waitingPublicUrl = false;
        }
        ProgressHud.dismissAndRestoreOrientation();
        super.onBoardRequestPublicViewUrlFailed(errorCode, msg);
    }

    /**
     * The conversion callbacks here only log; the sharing and export callbacks below have empty
     * bodies.
     */
    public void onConvertUploadProgress2(long bytesSent, long totalBytes, Object file) {
        Logger.logDebug("MXPagesFragment", "onConvertUploadProgress() bytes=" + bytesSent + " totalBytes=" + totalBytes);
    }

    public void onConvertUploadComplete2(Object file) {
        Logger.logDebug("MXPagesFragment", "onConvertUploadComplete()");
    }

    public void onConvertUploadFailed2(Object file) {
        Logger.logDebug("MXPagesFragment", "onConvertUploadFailed()");
    }

    public void onConvertProgress2(long bytesReceived, long totalBytes, Object file) {
        Logger.logDebug("MXPagesFragment", "onConvertProgress()");
    }

    public void onConvertSuccess2(Object file) {
        Logger.logDebug("MXPagesFragment", "onConvertSuccess()");
    }

    public void onConvertFailed2(Object file) {
        Logger.logDebug("MXPagesFragment", "onConvertFailed()");
    }

    public void onConvertStarted() {
    }

    public void onSharingStopped(int code, String msg) {
    }

    public void onSharingStarted(String boardId) {
    }

    public void onSharingFailed(int code, String msg) {
    }

    public void onExportStarted(Object target) {
    }

    public void onExportFinished(Object target) {
    }

    @Override
    public void onExportProgress(long bytesReceived, long totalBytes, Object target) {
    }

    public void onExportReady(String path) {
    }

    public void onExportFailed(int code, String msg) {
    }

    /**
     * Called by UserStateReceiver; the none and offline states only log.
     */
    final void onUserStateNone() {
        Logger.logDebug("MXPagesFragment", "onUserStateNone");
    }

    final void onUserStateOffline() {
        Logger.logDebug("MXPagesFragment", "onUserStateOffline");
    }

    final void onUserStateOnline() {
        Logger.logDebug("MXPagesFragment", "onUserStateOnline");
        // Skips the fetch while loading is true, so coming back online does not start a second
        // load.
        if (!loading) {
            fetchBoardPages();
        }
    }

    /**
     * Load Board Pages to Page Grid.
     */
    @Override
    protected void fetchBoardPages() {
        // Without a board nothing is loaded and loading is left unchanged. Otherwise loading is
        // set before loadPagesIntoGrid, so onUserStateOnline skips a fetch while it is true.
        if (board == null) {
            Logger.logWarning("MXPagesFragment", "fetchBoardPages(), board is null");
            return;
        }

        loading = true;

        loadPagesIntoGrid();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }

        // In edit mode a tap toggles the page's checked state instead of opening the page.
        if (isEditMode()) {
            adapter.toggle(position);
        } else {
            PageAssets pageAssets = adapter.getItem(position);
            if (pageAssets != null && viewModel != null) {
                if (isTwoColumnLayout()) {
                    super.onItemClick(parent, view, position, id);
                } else {
                    // A supported page whose group holds more than one page opens
                    // SubPagesDialogFragment, after PageGridFragment.setGroup records the page and
                    // position, and then closes the toolbox. Example: a group of exactly 1 page
                    // opens through the base click like any single page.
                    List<PageAssets> pagesInGroup = viewModel.getPagesInGroup(pageAssets);
                    if (pageAssets.isSupported() && pagesInGroup != null && pagesInGroup.size() > 1) {

                        PageGridFragment.setGroup(pageAssets, position);

                        SubPagesDialogFragment pagesFragment = SubPagesDialogFragment.newInstance(getArguments());
                        pagesFragment.show(getFragmentManager(), null);
                        closeAddPageToolbox();
                    } else {
                        super.onItemClick(parent, view, position, id);
                    }
                }
            }
        }
    }

    /**
     * Move, copy, share and delete need at least one checked page; group needs at least two.
     * Example: one checked page enables the first four and leaves group disabled, and with no
     * adapter all five are disabled.
     */
    protected final void updateButtonStates() {
        boolean enabled = false;
        boolean canGroup = true;
        List<PageAssets> pages = null;
        if (adapter != null) {
            enabled = true;
            pages = adapter.getCheckedItems();
            if (pages == null || pages.isEmpty()) {
                enabled = false;
            }
            if (pages == null || pages.size() <= 1) {
                canGroup = false;
            }
        } else {
            canGroup = false;
        }

        updateEditButton();
        if (moveButton != null) {
            moveButton.setEnabled(enabled);
        }
        if (copyButton != null) {
            copyButton.setEnabled(enabled);
        }

        if (groupButton != null) {
            groupButton.setEnabled(canGroup);
        }

        if (shareButton != null) {
            shareButton.setEnabled(enabled);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(enabled);
        }
    }

    /**
     * Changes the edit button only while the add-page toggle is unchecked or absent: it is shown
     * when the adapter has items and hidden when it is empty. CheckChangeListener calls this when
     * the toggle is unchecked.
     */
    final void updateEditButton() {
        if ((addPageButton == null || !addPageButton.isChecked()) && (editButton != null && adapter != null)) {
            editButton.setVisibility(adapter != null && !adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean scrolling) {
        // Returns a new configurer on each call, whatever the value of scrolling.
        return new ActionBarConfigurator(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handles only menu group 10, where items 0, 1 and 2 rename, ungroup and share the
        // adapter's selected group. It returns false even for items it handled.
        int group = item.getGroupId();
        if (group != 10) {
            return false;
        }

        int id = item.getItemId();
        switch (id) {
        case 0:
            renamePageGroup();
            break;
        case 1:
            ungroupPages();
            break;
        case 2:
            sharePageGroup();
            break;
        }

        return false;
    }

    /**
     * After the privilege check, only a BoardPageAssets selection is shared; a null or other
     * selection does nothing.
     */
    private void sharePageGroup() {
        if (checkPrivileges()) {
            PageAssets pageAssets = adapter.getSelectedGroup();
            if (pageAssets instanceof BoardPageAssets) {
                shareGroup((BoardPageAssets) pageAssets);
            }
        }
    }

    /**
     * The group's current name is read from getSourceUrl and stored under both textInput and
     * originalPageGroupName, so the event 196 handler can tell whether the user changed it.
     */
    private void renamePageGroup() {
        if (adapter != null) {
            PageAssets pageAssets = adapter.getSelectedGroup();
            if (pageAssets instanceof BoardPageAssets) {
                String sourceId = ((BoardPageAssets) pageAssets).getSourceUrl();
                Bundle bundle = new Bundle();
                bundle.putString("originalPageGroupName", sourceId);
                bundle.putString("textInput", sourceId);
                showInput(ApplicationDelegate.getString(R.string.Rename_Group), null, 196, R.string.Rename, bundle);
            }
        }
    }

    /**
     * Passes every page that getPagesInGroup returns for the selected group to updatePagesOffline.
     * Nothing happens without a selection or when the list is null.
     */
    private void ungroupPages() {

        if (viewModel != null && adapter != null) {
            PageAssets pageAssets = adapter.getSelectedGroup();
            if (pageAssets != null) {
                List<PageAssets> pagesInGroup = viewModel.getPagesInGroup(pageAssets);
                if (pagesInGroup != null) {
                    viewModel.updatePagesOffline(pagesInGroup);
                }
            }
        }
    }

    @Override
    protected void onResetPages() {
        super.onResetPages();

        resetBottomBar();
    }

    @Subscribe
    public void onBoardViewEvent(DataMessage message) {
        // In the two-column layout every DataMessage is ignored here. Otherwise each code maps to
        // one callback: code 1 passes the data as reqId and the payload as bizToken, and code 54
        // is skipped when its payload is null.
        if (isTwoColumnLayout()) {
            Logger.logDebug("MXPagesFragment", "onBoardViewEvent ignore event in Embeded Mode");
            return;
        }

        switch (message.getCode()) {
        case 1:
            onBoardRequestPublicViewUrlSuccess((String) message.getData(), (String) message.payload);
            break;
        case 2:
            onBoardRequestPublicViewUrlFailed(message.getErrorCode(), message.getMessage());
            break;
        case 6:
            onBoardPagesChanged((BoardUserProfile) message.getData());
            break;
        case 48:
            onPageCreated((PageAssets) message.getData());
            break;
        case 49:
            onPageUpdated((PageAssets) message.getData());
            break;
        case 51:
            onPageRemoved((PageAssets) message.getData());
            break;
        case 53:
            onBoardUpdated();
            break;
        case 55:
            onBoardReset();
            break;
        case 56:
            showError(message.getErrorCode());
            break;
        case 57:
            onWarning(message.getErrorCode(), message.getMessage());
            break;
        case 58:
            onPagesRefreshed();
            break;
        case 59:
            onPagesLoaded();
            break;
        case 54:
            if (message.payload != null) {
                onEnabledChanged(((Boolean) message.payload).booleanValue());
            }
            break;
        default:
            break;
        }
    }
}
