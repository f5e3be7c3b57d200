/*
 * Shows a board's pages as a grid of thumbnails and keeps that grid in step with board events. It
 * also drives selection, deletion, copy or move and sharing of the checked pages. onCreate looks
 * up the board from the arguments, creates the view model and then builds the adapter from both,
 * and the view model step posts a delayed task. As the board's listener, the fragment edits the
 * adapter in place on create, update, delete and reorder callbacks, and it redraws through
 * notifyGridChanged, which acts only while resumed. Sharing first asks the view model for a public
 * link and then shows its options through the context menu of a hidden dummy view.
 */
package com.belrazo.binder.conversation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.ScreenSize;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardListener;
import com.belrazo.binder.board.BoardPageAssets;
import com.belrazo.binder.board.BoardResource;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.contacts.InviteMembersFragment;
import com.belrazo.binder.copy.PageCopyBaseFragment;
import com.belrazo.binder.fragment.AddViewFragment;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.pageview.BasePageViewActivity;
import com.belrazo.binder.share.ShareMenu;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.FragmentUtil;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.BounceGridView;
import com.belrazo.binder.widget.ProgressHud;

import java.util.ArrayList;
import java.util.List;

public abstract class BoardPagesFragment extends BaseDialogHostFragment
                                         implements AdapterView.OnItemClickListener,
                                         PopupMenu.OnMenuItemClickListener, BoardListener {
    private final static String TAG = BoardPagesFragment.class.getSimpleName();


    /**
     * Looked up in onCreate from the "boardID" argument, first in the library and then among
     * contacts; it stays null when there is no id or no match.
     */
    protected BoardItem board;
    /**
     * Created once in initBoardViewModel, then cleaned up and cleared in onDestroy, so code that
     * runs late checks it for null.
     */
    protected BoardBase2 viewModel;
    protected BounceGridView gridView;
    /**
     * Built in onCreate from board and viewModel, and cleared in onDestroy after its views are
     * released.
     */
    protected PageGridAdapter adapter;
    /**
     * Anchor for the share context menu; it is registered in onViewCreated and opened once a
     * public link arrives.
     */
    protected View dummyView;
    protected boolean loading = false;
    public boolean noBack; // assume no back button on UI
    /**
     * This flag and shareGroup record which kind of share the pending link request was made for,
     * and the link callbacks read them.
     */
    private boolean shareWholeBoard;
    private boolean shareGroup;
    /** Set while this tab waits for the link it asked for: the chat asks for links of its own. */
    private boolean waitingPublicViewUrl;
    /**
     * Group passed to shareGroup; while shareGroup is set, the context menu actions use this
     * group's pages instead of the checked ones.
     */
    private BoardPageAssets selectedGroup;
    /**
     * Last link received, used by the copy-link and share-text menu items.
     */
    protected String publicViewUrl;
    private ShareMenu shareHelper;
    protected ProgressBar loadingBar;
    /**
     * Saved under "editmode" in onSaveInstanceState and restored in onCreate.
     */
    private boolean editMode;
    /**
     * Only exists in the single-column layout; onViewCreated creates it or finds it again after a
     * restore.
     */
    private AddViewFragment addPageFragment;

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Pushes the mode into the adapter when one exists. A call made before createAdapter only sets
     * the flag, and onCreate passes it to the adapter once it has been created.
     */
    public void setEditMode(boolean val) {
        this.editMode = val;
        if (adapter != null) {
            adapter.setSelectionMode(val);
        }
    }

    protected void checkAllPages() {
        adapter.checkAll();
    }

    /**
     * Counts the pages the checked items stand for, expanding each supported group into its pages.
     * For example, one plain page plus a group of three gives 4. The result is 0 with no adapter,
     * no view model or nothing checked.
     */
    protected int countPages() {
        if (adapter == null || viewModel == null) {
            return 0;
        }

        List<PageAssets> checks = adapter.getCheckedItems();
        if ((checks == null) || checks.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (PageAssets aItem : checks) {
            if (aItem == null) {
                continue;
            }

            // Unsupported items and items that are not groups each count as one page.
            if (!aItem.isSupported() || !(aItem instanceof BoardPageAssets)) {
                count++;
                continue;
            }

            BoardPageAssets group = (BoardPageAssets) aItem;
            List<PageAssets> pages = viewModel.getPagesInGroup(group);
            // A group for which the view model returns null adds nothing.
            if (pages != null) {
                count += pages.size();
            }
        }

        return count;
    }

    protected boolean areAllPagesChecked() {
        return adapter.isAllChecked();
    }

    protected void clearCheckedPages() {
        adapter.clearChecked();
    }

    /**
     * Only owner and read-write access may edit; without a board the answer is false.
     */
    protected boolean canEditBoard() {
        return ((board != null) && ((board.getAccessLevel() == BinderTypes.BoardAccessLevel.BOARD_OWNER) ||
                (board.getAccessLevel() == BinderTypes.BoardAccessLevel.BOARD_READ_WRITE)));
    }

    /**
     * Flattens the checked items into single pages: supported items are replaced by the pages of
     * their group, and the others are kept as they are. The result is an empty list with no
     * adapter or no checks.
     */
    protected List<PageAssets> collectPages() {
        List<PageAssets> pages = new ArrayList<>();
        if ((adapter == null) || (adapter.getCheckedItems().isEmpty())) {
            return pages;
        }

        for (PageAssets page : adapter.getCheckedItems()) {
            if (page.isSupported()) {
                pages.addAll(viewModel.getPagesInGroup(page));
            } else {
                pages.add(page);
            }
        }

        return pages;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter does not exist yet, so this call only sets the flag.
        if (savedInstanceState != null) {
            setEditMode(savedInstanceState.getBoolean("editmode"));
        }

        Log.d(TAG, "onCreate");

        // Arguments must be present here.
        noBack = getArguments().getBoolean("abspagesframgent_no_back");
        // The board and view model are set up before createAdapter because the adapter is built
        // from both.
        board = loadBoard();
        initBoardViewModel();

        createAdapter();
        // Applies the restored mode now that an adapter exists to receive it.
        if (editMode) {
            setEditMode(true);
        }

        shareHelper = ShareMenu.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The share helper needs the activity and the board model before any share action runs.
        if (shareHelper != null) {
            shareHelper.setActivity(getActivity());
            shareHelper.setBoardModel(viewModel);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one used when the invite screen is opened from the context menu.
        // Its "data" list goes to the share helper, which was given the pages before that screen
        // opened.
        if ((data != null) && (requestCode == 100) && (resultCode == Activity.RESULT_OK)) {
            ArrayList<String> result = data.getStringArrayListExtra("data");
            if (shareHelper != null) {
                shareHelper.shareToRecipients(result);
            }
        }
    }

    /**
     * Does nothing without a board; otherwise it marks loading and copies the view model's pages
     * into the grid.
     */
    protected void fetchBoardPages() {
        if (board == null) {
            Log.w(TAG, "fetchBoardPages(), board is null");
            return;
        }

        loading = true;
        loadPagesIntoGrid();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onPagesChanged() {
    }

    /** Hooks for the subclasses' board view events; nothing to do at this level. */
    protected void onEnabledChanged(boolean enabled) {
    }

    protected void onResetPages() {
    }

    /**
     * Tells the adapter the selection may have changed, since a refresh can replace the items that
     * were checked.
     */
    public void onPagesRefreshed() {
        if (adapter != null) {
            adapter.notifySelectionChanged();
        }
    }

    /**
     * Returns null when there are no arguments or the id is empty; a missing library entry falls
     * back to the contacts model.
     */
    private BoardItem loadBoard() {
        BoardItem board = null;
        if (getArguments() != null) {
            String boardID = getArguments().getString("boardID");
            if (!TextUtils.isEmpty(boardID)) {
                board = LibraryManager.getInstance().getBinderByName(boardID);
                if (board == null) {
                    board = UserContactModel.getInstance().getMember(boardID);
                }
            }
        }

        return board;
    }

    /**
     * Sets the flags before the request so the success callback knows to show the share menu. A
     * code that isRequestSent treats as an error shows the network-required alert and no
     * spinner.
     */
    protected void shareWholeBoard() {
        shareWholeBoard = true;
        shareGroup = false;
        selectedGroup = null;
        waitingPublicViewUrl = true;

        // The pages come from collectPages, so they are the checked items expanded into single
        // pages.
        List<PageAssets> list = collectPages();
        int resultCode = viewModel.requestViewTokenForPages(list);
        if (isRequestSent(resultCode)) {
            ProgressHud.show(getActivity());
        } else {
            super.showAlert(getString(R.string.Network_connectivity_is_required_to_complete_the_task));
        }
    }

    /**
     * Returns without touching any share flag when the group or view model is missing or the group
     * has no pages. A pending request of another kind is therefore left as it was.
     */
    protected void shareGroup(BoardPageAssets group) {
        if ((group == null) || (viewModel == null)) {
            return;
        }

        List<PageAssets> pages = viewModel.getPagesInGroup(group);
        if ((pages == null) || pages.isEmpty()) {
            return;
        }

        shareWholeBoard = false;
        shareGroup = true;
        selectedGroup = group;
        waitingPublicViewUrl = true;

        int resultCode = viewModel.requestViewTokenForPages(pages);
        if (isRequestSent(resultCode)) {
            ProgressHud.show(getActivity());
        } else {
            super.showAlert(getString(R.string.Network_connectivity_is_required_to_complete_the_task));
        }
    }

    /**
     * Opens the copy or move screen in a stack activity. It passes the copy flag, the board id and
     * one string per checked item: the cover URL for supported items and the page uid for the
     * others.
     */
    protected void openCopyMoveScreen(boolean copy) {
        Bundle params = new Bundle();
        params.putBoolean("copy", copy);
        params.putString("board", viewModel.getBoardId());

        ArrayList<String> list = new ArrayList<>();
        List<PageAssets> aList = adapter.getCheckedItems();
        if (aList != null) {
            for (PageAssets page : aList) {
                if (page == null) {
                    continue;
                }

                if (page.isSupported()) {
                    list.add(page.getCoverUrl());
                } else {
                    list.add(page.getPageUid());
                }
            }
        }
        params.putStringArrayList("pages", list);
        ActivityUtils.startStackActivityWithFragmentClass(getActivity(), MXStackActivity.class,
                PageCopyBaseFragment.class, params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("editmode", isEditMode());
    }

    @Override
    public void onDestroy() {
        // Cleanup order: the share helper is released, the view model is cleaned up and cleared,
        // and then the adapter's views are released before the adapter is dropped.
        super.onDestroy();

        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
        if (adapter != null) {
            adapter.notifySelectionChanged();
        }
        if (viewModel != null) {
            viewModel.cleanup();
            viewModel = null;
        }

        loading = false;

        ViewRecycler.releaseViews(adapter);
        adapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The bottom bar stub is handed to inflateBottomBar, which decides whether to inflate it.
        rootView = inflater.inflate(R.layout.fragment_binder_thumbnail, container, false);

        ViewStub stub = (ViewStub) rootView.findViewById(R.id.bottom_bar);
        inflateBottomBar(stub);

        return rootView;
    }

    /**
     * Inflates the bar only in the single-column layout; in two-column mode the stub is left
     * uninflated.
     */
    protected void inflateBottomBar(ViewStub stub) {
        if (!isTwoColumnLayout()) {
            stub.inflate();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After a restore, the child fragment already exists in its container and is found again
        // instead of being added twice.
        if (!isTwoColumnLayout()) {
            if (savedInstanceState != null) {
                addPageFragment = (AddViewFragment) FragmentUtil.findFragment(
                        getChildFragmentManager(), R.id.add_page_container);
            } else {
                addPageFragment = new AddViewFragment();
                FragmentUtil.addFragment(getChildFragmentManager(), addPageFragment,
                        null, R.id.add_page_container);
            }

            if (addPageFragment != null) {
                // The parent fragment must implement AddViewFragment.OnItemSelectListener;
                // otherwise this cast throws.
                addPageFragment.setOnItemSelectListener(
                        (AddViewFragment.OnItemSelectListener) getParentFragment());
            }
        }

        gridView = (BounceGridView) view.findViewById(R.id.gridview);
        float density = ActivityUtils.getDensity(ApplicationDelegate.getContext());
        // Column width is the screen density times the first entry of the tablet or phone card
        // size. For example, an entry of 150 at density 2.0 gives 300 pixels.
        int colWidth = UiUtils.isTablet(ApplicationDelegate.getContext()) ?
                (int) (density * ScreenSize.cardSizeXLarge[0]) :
                (int) (density * ScreenSize.cardSizeLarge[0]);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        gridView.setColumnWidth(colWidth);
        gridView.setAdapter(this.adapter);
        // In two-column mode, the loading bar serves as the empty view, so it shows while the grid
        // has no items.
        if (isTwoColumnLayout()) {
            gridView.setNumColumns(2);
            gridView.setEmptyView(view.findViewById(R.id.pb_binder_loading));
        } else {
            gridView.setEmptyView(view.findViewById(android.R.id.empty));
        }
        // Touches go to the gesture detector for double taps, and scrolling toggles thumbnail
        // hiding in the adapter.
        gridView.setRecyclerListener(new PageRecyclerListener(this));
        gridView.setOnItemClickListener(this);
        gridView.setOnTouchListener(new PageTouchListener(this));
        gridView.setOnScrollListener(new PageScrollListener(this));

        dummyView = view.findViewById(R.id.MX_DummyView);
        // Registering the dummy view lets dummyView.showContextMenu build the share menu in
        // onCreateContextMenu.
        if (dummyView != null) {
            super.registerForContextMenu(dummyView);
        }
    }

    /**
     * Does nothing until onViewCreated has found the bar.
     */
    protected void setLoadingVisible(boolean visible) {
        if (loadingBar != null) {
            if (visible) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (dummyView != null) {
            super.unregisterForContextMenu(dummyView);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the dummy view gets this menu. All entries use group 5: a "Public link" submenu
        // with id 5 and "Save to album" with id 2.
        if (v == dummyView) {
            menu.setHeaderTitle(R.string.Share_Options);
            menu.addSubMenu(5, 5, 0, R.string.Public_Link);
            menu.add(5, 2, 0, ApplicationDelegate.getString(R.string.Save_to_Album));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items outside group 5, or arriving after the view model is gone, go to the default
        // handling.
        if (item.getGroupId() != 5) {
            return super.onContextItemSelected(item);
        }

        if (viewModel == null) {
            return super.onContextItemSelected(item);
        }

        List<PageAssets> pages = null;
        // Id 1 copies the stored link, id 2 saves the pages to the album, id 4 opens the invite
        // screen and id 5 shares the link as text.
        switch (item.getItemId()) {
            case 1:
                if (shareHelper != null) {
                    shareHelper.copyLinkToClipboard(publicViewUrl);
                }
                break;
            case 2:
                sharePages();
                break;
            case 4:
                // While shareGroup is set with a group, the chosen group's pages are used;
                // otherwise the checked pages are used.
                if (shareGroup && (selectedGroup != null)) {
                    pages = viewModel.getPagesInGroup(selectedGroup);
                } else {
                    pages = collectPages();
                }
                if (pages != null) {
                    if (shareHelper != null) {
                        shareHelper.setPages(pages);
                    }
                    Bundle bundle = new Bundle();
                    // Request code 100 brings the chosen recipients back to onActivityResult.
                    bundle.putInt("invite_type", 9);

                    ActivityUtils.startFragmentForResult(getActivity(), super.getParentFragment(),
                            100, MXStackActivity.class, InviteMembersFragment.class.getName(), bundle);
                }
                break;
            case 5:
                if (shareHelper != null) {
                    ShareMenu.shareText(publicViewUrl);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Picks pages the same way as the invite action and asks the share helper to save them to the
     * album.
     */
    protected void sharePages() {
        List<PageAssets> pages = null;
        if (shareGroup && (selectedGroup != null)) {
            pages = viewModel.getPagesInGroup(selectedGroup);
        } else {
            pages = collectPages();
        }
        if ((pages != null) && (shareHelper != null)) {
            shareHelper.saveToAlbum(pages);
        }
    }

    /**
     * A null or empty page list leaves the grid as it is instead of clearing it. Otherwise the
     * adapter is refilled, scrolled to the last item when the "scrollToBottom" argument is set,
     * and redrawn.
     */
    protected void loadPagesIntoGrid() {
        if (adapter == null) {
            return;
        }

        List<PageAssets> pages = getPages();
        if ((pages == null) || pages.isEmpty()) {
            return;
        }

        adapter.clear();
        adapter.addAll(pages);

        Bundle arg = super.getArguments();
        if (arg != null) {
            boolean scrollToBottom = arg.getBoolean("scrollToBottom");
            // With 12 pages and "scrollToBottom" set, the grid scrolls to position 11.
            if (scrollToBottom && adapter.getCount() > 0) {
                gridView.smoothScrollToPosition(adapter.getCount() - 1);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return, because notifyGridChanged skips redraws while the fragment is not
        // resumed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Two result codes mean the request was not sent; any other code counts as sent.
     */
    public static boolean isRequestSent(int resultCode) {
        return (resultCode != 10103) && (resultCode != 10002);
    }

    /**
     * Redraws only while resumed; changes made meanwhile appear when onResume redraws.
     */
    protected void notifyGridChanged() {
        if (isResumed()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds the page only if the adapter does not already hold it, and returns its position, or -1
     * without an adapter. For example, a new page added to 4 items returns 4, while a page already
     * at position 2 returns 2 and adds nothing.
     */
    protected int addPage(PageAssets page) {
        int index = -1;
        if (adapter != null) {
            index = adapter.indexOfPage(page);
            if (index == -1) {
                adapter.add(page);
                index = adapter.getCount() - 1;
            }
        }
        notifyGridChanged();

        return index;
    }

    /**
     * A supported page with no page type is treated as a group and handled through removeGroup.
     */
    protected void removeIfGroup(PageAssets page) {
        if ((page != null) && page.isSupported() && (page.getPageType() == null)) {
            removeGroup((BoardPageAssets) page);
        }
    }

    /**
     * Removes the group's entry from the adapter and redraws only if something was removed.
     */
    private void removeGroup(BoardPageAssets group) {
        if (adapter != null) {
            if (adapter.removeGroup(group)) {
                notifyGridChanged();
            }
        }
    }

    /**
     * Removes only the first item that isSamePage matches, and redraws only if one was removed.
     */
    protected void removePage(PageAssets page) {
        boolean deleted = false;

        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                PageAssets item = adapter.getItem(i);
                if ((item != null) && item.isSamePage(page)) {
                    adapter.removeAt(i);
                    deleted = true;
                    break;
                }
            }

            if (deleted) {
                notifyGridChanged();
            }
        }
    }

    protected boolean isTwoColumnLayout() {
        return false;
    }

    protected void createAdapter() {
        adapter = new PageGridAdapter(getActivity(), board, viewModel);
        adapter.setMenuItemListener(this);
    }

    /**
     * An empty list stands in for the pages when there is no view model.
     */
    protected List<PageAssets> getPages() {
        return viewModel == null ? new ArrayList<PageAssets>() : viewModel.getPages();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            PageAssets page = adapter.getItem(position);
            BasePageViewActivity.startPageView(getActivity(), board, page);
        }
    }

    public void onBoardLoaded() {

    }

    @Override
    public void onBoardChanged() {

    }

    @Override
    public void onBoardPageCreated(PageAssets page) {
        Log.d(TAG, "boardPageCreated()");

        addPage(page);
    }

    @Override
    public void onBoardPageUpdated(PageAssets newValue) {
        Log.d(TAG, "boardPageUpdated()");
        // A group's update removes its entry from the grid; any other update only redraws.
        removeIfGroup(newValue);
        notifyGridChanged();
    }

    @Override
    public void onBoardPageDeleted(PageAssets page) {
        Log.d(TAG, "boardPageDeleted()");
        // Groups and single pages are removed by different paths: groups through the adapter's
        // removeGroup, and pages by matching with isSamePage.
        if (page instanceof BoardPageAssets) {
            removeGroup((BoardPageAssets) page);
        } else {
            removePage(page);
        }
    }

    @Override
    public void onBoardPageOrderUpdated() {
        Log.d(TAG, "boardPageOrderUpdated()");

        boolean changed = false;

        if (viewModel == null) {
            Log.e(TAG, "boardPageOrderUpdated() - mBoardViewModel is null");
        } else if (adapter == null) {
            Log.e(TAG, "boardPageOrderUpdated() - mGridAdapter is null");
        } else {
            // Walks the view model's order and moves each page the adapter holds in another
            // position to index i. For example, with the adapter at [A,B,C] and the model at
            // [C,A,B], C is moved from 2 to 0, which gives [C,A,B]; A and B are then already in
            // place. Pages the adapter does not hold are skipped.
            List<PageAssets> pages = getPages();
            if (pages != null) {
                for (int i = 0; i < pages.size(); i++) {
                    PageAssets page = pages.get(i);
                    int position = adapter.indexOfPage(page);
                    if ((position != -1) && (position != i)) {
                        adapter.removeAt(position);

                        // When i is past the end after the removal, the page is appended instead
                        // of inserted.
                        if (i >= adapter.getCount()) {
                            adapter.add(page);
                        } else {
                            adapter.insert(i, page);
                        }

                        changed = true;
                    }
                }

                if (changed) {
                    notifyGridChanged();
                }
            }
        }
    }

    @Override
    public void onBoardLoaded(boolean isLoading) {
        // Always hides the loading bar, whatever isLoading reports. A board rebuilt from the
        // device's copy reports no page added, so its pages are read here.
        setLoadingVisible(false);
        fetchBoardPages();
    }

    @Override
    public void onDataReset() {
        // Schedules a new delayed task 10 ms later, through the same path initBoardViewModel uses
        // with 300 ms.
        postDelayedRefresh(10);
    }

    public void onBoardUserCreated(BoardUserProfile member) {
        Log.d(TAG, "boardUserCreated()");
    }

    public void onBoardUserUpdated(BoardUserProfile boardMember) {
        Log.d(TAG, "boardUserUpdated()");
    }

    public void onBoardUserDeleted(BoardUserProfile boardMember) {
        Log.d(TAG, "boardUserDeleted()");
    }

    public void onBoardPermissionChanged() {
    }

    @Override
    public void onBoardRequestSuccess() {
        Log.d(TAG, "onBoardRequestSuccess()");
    }

    public void onBoardLinkChanged(String newLink) {
    }

    public void onBoardRequestError(int requestCode, String errMsg) {

    }

    // Only a permission error (403) is reported to the user.
    protected void showError(int aCode) {
        if (aCode == 403) {
            ActivityUtils.showToast(getActivity(), getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder,
                    viewModel.getBoardName()));
        }
    }

    @Override
    public void onPageProgress(PageAssets page, long current, long total) {
    }

    public void onConvertUploadProgress(long bytes, long totalBytes, Object tag) {
        Log.d(TAG, "onConvertUploadProgress() bytes=" + bytes + " totalBytes=" + totalBytes);
    }

    public void onConvertUploadComplete(Object aTag) {
        Log.d(TAG, "onConvertUploadComplete()");
    }

    public void onConvertUploadFailed(Object aTag) {
        Log.d(TAG, "onConvertUploadFailed()");
    }

    public void onConvertProgress(long bytes, long totalBytes, Object tag) {
        Log.d(TAG, "onConvertProgress()");
    }

    public void onConvertSuccess(Object aTag) {
        Log.d(TAG, "onConvertSuccess()");
    }

    @Override
    public void onConvertFailed(Object aTag) {
        Log.d(TAG, "onConvertFailed()");
    }

    @Override
    public void onBoardRequestPublicViewUrlSuccess(String publicUrl, String token) {
        Log.d(TAG, "onBoardRequestPublicViewUrlSuccess()");
        ProgressHud.dismissAndRestoreOrientation();
        // The progress HUD is dismissed on every reply, but only a reply this fragment asked for,
        // with a share kind set, is acted on. Clearing the flag makes any later reply a no-op.
        if (waitingPublicViewUrl && (shareWholeBoard || shareGroup)) {
            waitingPublicViewUrl = false;
            if (TextUtils.isEmpty(publicUrl)) {
                super.showAlert(getString(R.string.Public_share_link_is_not_ready_yet_please_try_later));
            } else {
                publicViewUrl = publicUrl;
                if (dummyView != null) {
                    dummyView.showContextMenu();
                }
            }
        }
    }

    @Override
    public void onBoardRequestPublicViewUrlFailed(int code, String errMsg) {
        Log.d(TAG, "onBoardRequestPublicViewUrlFailed()");

        // A failure clears the waiting flag and shareWholeBoard; shareGroup and selectedGroup keep
        // their values.
        waitingPublicViewUrl = false;
        if (shareWholeBoard) {
            shareWholeBoard = false;
        }

        ProgressHud.dismissAndRestoreOrientation();
        showError(code);
    }

    protected void showConfirmDelete() {
        Bundle bundle = new Bundle();
        // Puts the checked positions in the bundle. The alert uses action id 101, and those
        // positions are what deletePages takes.
        bundle.putIntegerArrayList("pages", adapter.getCheckedPositions());

        super.showActionAlert(R.string.Confirm, getString(R.string.Do_you_want_to_delete_the_selected_page),
                R.string.Remove, 101, bundle);
    }

    /**
     * Asks the view model to delete the page at each given adapter position, skipping positions
     * with no page, and then clears all checks. It does nothing without an adapter or with no
     * positions.
     */
    protected void deletePages(ArrayList<Integer> positions) {
        if ((adapter == null) || (positions == null) || positions.isEmpty()) {
            return;
        }

        if (positions != null) {
            for (Integer pos : positions) {
                PageAssets page = adapter.getItem(pos);
                if (page == null) {
                    Log.w(TAG, "page not found");
                } else {
                    viewModel.deletePage(page);
                }
            }
        }

        adapter.clearChecked();
    }

    protected List<PageAssets> getAdapterPages() {
        // Returns the checked items, or an empty list when there is no adapter.
        return adapter == null ? new ArrayList<PageAssets>() : adapter.getCheckedItems();
    }

    @Override
    public void onBoardRequestFailed(int err, String msg) {
        Log.d(TAG, "onBoardRequestFailed()");
        showError(err);
    }

    public void onBoardRequestFailedWithDetail(int code, String detailMessage) {

    }

    @Override
    public void onPageCopied() {
        Log.d(TAG, "onBoardPageCopyRequestSuccess()");
    }

    @Override
    public void onPageCopyFailed(int code, String errMsg) {
        Log.d(TAG, "onBoardPageCopyRequestFailed()");
        showError(code);
    }

    public void onBoardPageMoveRequestSuccess() {
        Log.d(TAG, "onBoardPageMoveRequestSuccess()");
    }

    @Override
    public void onPageMoveFailed(int code, String errMsg) {
        Log.d(TAG, "onBoardPageMoveRequestFailed()");
        showError(code);
    }

    @Override
    public void onMemberRequestSuccess() {
        Log.d(TAG, "onBoardMemberRequestSuccess()");
    }

    @Override
    public void onMemberRequestFailed(int code, String errMsg) {
        Log.d(TAG, "onBoardMemberRequestFailed()");
        showError(code);
    }

    public void onBoardSearchRequestSuccess(List<PageAssets> result, String query) {
        Log.d(TAG, "onBoardSearchRequestSuccess()");
    }

    @Override
    public void onSearchFailed(int code, String errMsg, String query) {
        Log.d(TAG, "onBoardSearchRequestFailed()");
    }

    @Override
    public void onPageItemAdded(PageItem pageItem) {

    }

    @Override
    public void onPageItemUpdated(PageItem pageItem) {

    }

    @Override
    public void onPageItemDeleted(PageItem pageItem) {

    }

    @Override
    public void onFeedItemAdded(FeedItem feedItem) {

    }

    @Override
    public void onFeedItemUpdated(FeedItem feedItem) {

    }

    public void onFeedItemDeleted(FeedItem feedItem) {

    }

    @Override
    public void onFeedItemChanged(FeedItem feedItem) {

    }

    @Override
    public void onFeedItemRemoved(FeedItem feedItem) {

    }

    public void onPageItemSynced(String requestId, String message, PageItem pageItem) {

    }

    public void onPageItemRequestFailed(int errorCode, String errorMessage, PageItem pageItem) {

    }

    public void onFeedItemRequestSucceeded(String requestId, String message, FeedItem feedItem) {

    }

    public void onFeedItemProgress(FeedItem feedItem, long completed, long total) {

    }

    public void onFeedItemRequestFailed(int errorCode, String errorMessage, FeedItem feedItem) {

    }

    public void onFeedItemAction(String requestId, String message, FeedItem feedItem) {

    }

    public void onFeedItemActionFailed(int errorCode, String errorMessage, FeedItem feedItem) {

    }

    public void onResourceRequestSucceeded(String requestId, String message, BoardResource sharedFile) {

    }

    @Override
    public void onResourceRequestFailed(int errorCode, String errorMessage, BoardResource sharedFile) {

    }

    public void onBoardSyncStarted() {

    }

    public void onBoardSyncFailed(int errorCode, String errorMessage) {

    }

    public void onBoardUserRemoved(BoardUserProfile boardMember) {

    }

    public void onBoardReady() {

    }

    @Override
    public void onBoardRefreshed() {

    }

    @Override
    public void onPageDownloadProgress(PageAssets page, long completed, long total) {

    }

    public void onFeedItemProgressChanged(FeedItem feedItem, double percent) {

    }

    @Override
    public void onBoardClosed() {

    }

    public void onFeedItemRangeChanged(FeedItem feedItem, int pos, int itemCount) {

    }

    public void onBoardError(int code, String errorMessage) {

    }

    public void onBoardMessage(String message) {

    }

    @Override
    public void onPageRequestFailed(int errorCode, String errorMessage, PageAssets page) {

    }

    public void onPageRequested(String requestId, PageAssets page) {
    }

    @Override
    public void onResourceProgress(BoardResource sharedFile, long completed, long total) {

    }

    @Override
    public void onResourceAdded(BoardResource sharedFile) {
    }

    public void onResourceUpdated(BoardResource sharedFile) {

    }

    @Override
    public void onPageItemChanged(PageItem pageItem) {

    }

    public void onResourceItemAdded(ResourceItem item) {

    }

    public void onResourceItemUpdated(ResourceItem item) {

    }

    public void onResourceItemDeleted(ResourceItem item) {
    }

    /**
     * Creates the view model only once, then shows the loading bar and posts the delayed task 300
     * ms later.
     */
    protected void initBoardViewModel() {
        if (viewModel == null) {
            viewModel = ApplicationDelegate.getSdk().createBoardCache();
            setLoadingVisible(true);
            postDelayedRefresh(300);
        }
    }

    protected void postDelayedRefresh(int miniSec) {
        // The Handler is bound to the looper of the calling thread, so the task runs on that
        // thread.
        new Handler().postDelayed(new DelayedLoadRunnable(this), miniSec);
    }

    protected void attachBoardListener() {
        if (viewModel != null) {
            // Passes this fragment as the listener together with the board.
            viewModel.refreshBoard(this, board);
        }
    }

    /**
     * Fed by PageTouchListener with every touch on the grid.
     */
    GestureDetector gestureDetector = new GestureDetector(getActivity(), new DoubleTapListener());

    public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d(TAG, "onDoubleTap. double tap enabled? ");
            // In edit mode a double tap flips the check of every item, so checked items become
            // unchecked and the rest become checked.
            if (isEditMode()) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.toggle(i);
                }
                return false;
            } else {
                return super.onDoubleTap(e);
            }

        }
    }

}
