package com.belrazo.binder.conversation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.InviteManager;
import com.belrazo.binder.R;
import com.belrazo.binder.activity.BackPressHelper;
import com.belrazo.binder.activity.ContainerActivity;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.board.ActiveBinderHolder;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardPresenter;
import com.belrazo.binder.board.InviteToBinderModel;
import com.belrazo.binder.board.PageIdHolder;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.agent.AgentLoginFragment;
import com.belrazo.binder.agent.DesktopAgentManager;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.PageMessage;
import com.belrazo.binder.fragment.AddViewFragment;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.fragment.LocalFilesFragment;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.member.BinderOptionsFragment;
import com.belrazo.binder.member.ContactListFragment;
import com.belrazo.binder.member.MXInviteActivity;
import com.belrazo.binder.member.SelectBinderFragment2;
import com.belrazo.binder.sdk.InviteToChatCallback;
import com.belrazo.binder.task.TaskDetailsFragment;
import com.belrazo.binder.task.TaskListFragment;
import com.belrazo.binder.util.ActivityResultHelper;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.BitmapBlur;
import com.belrazo.binder.util.FragmentUtil;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.PageCreator;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.webnote.RichTextEditorFragment;
import com.belrazo.binder.widget.ProgressHud;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The Class BinderConversationFragment.
 */
public abstract class BinderConversationFragment extends BaseDialogHostFragment implements
        DrawerLayout.DrawerListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ActionSheet.ActionSheetListener,
        BackPressHelper.BackHandler, TaskListFragment.TaskActionListener, TaskDetailsFragment.Host,
        AddViewFragment.OnItemSelectListener, ActivityResultHelper.ResultListener {

    public static final String TAG = BinderConversationFragment.class.getSimpleName();

    private DrawerLayout drawerLayout;

    /**
     * The presenter owns the board session, and binderSession is the BoardBase2 it hands out. Both
     * are set together in initBoardSession and cleared together in onDestroy, which is why nearly
     * every method checks binderSession for null before using it.
     */
    private BoardPresenter boardSession;
    private BoardBase2 binderSession;
    /**
     * The binder this screen shows, read from ActiveBinderHolder in onCreate. Null disables the
     * menu, thumbnail, invite-source and leave flows.
     */
    BoardItem binderInfo;

    RadioGroup tabGroup;
    private RadioButton chatTab;
    private RadioButton pagesTab;
    private RadioButton todoTab;
    private ChatFragment chatFragment;
    private PagesFragment pagesFragment;
    private TaskListFragment todoListFragment;
    private TaskDetailsFragment todoDetailsFragment;

    private ResourceItem selectedTodo;
    private ImageButton moreButton;

    private ImageView thumbnailView;
    private TextView titleView;
    private Button meetButton;

    ViewPager pager;
    ConversationPagerAdapter pagerAdapter;
    /**
     * Each entry is a file path paired with a random upload id. The uploading flag stops a nested
     * queueUploads call from draining the queue a second time while a drain is already running.
     */
    private LinkedList<String[]> pendingUploads;
    private boolean uploading;

    private Bitmap thumbnailBitmap;
    /**
     * Set when a thumbnail event arrives with an empty URL, so a later board event can retry the
     * load.
     */
    private boolean pendingThumbnail;
    private ResourceItem pendingCopyTodo = null;

    private int viewIndex = 0;

    /**
     * Registers the presenter's listener off the main thread. It runs once from initBoardSession
     * and again whenever the 59 board event comes from this fragment's own presenter.
     */
    private class BoardRefreshTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The field is read when the task runs, so a task that starts after onDestroy has
            // cleared boardSession does nothing.
            if (boardSession != null) {
                boardSession.registerListener(true, true, null);
            }

            return null;
        }
    }

    private String todoSequence;
    private long todoId;

    /**
     * ConversationPagerAdapter for Chat, Pages, Todo
     */
    class ConversationPagerAdapter extends PagerAdapter {

        /**
         * A fixed list of two or three container views from the fragment's own layout; it is never
         * changed after construction.
         */
        private List<View> views;

        public ConversationPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Returns null only when the list is null or empty. Otherwise an out-of-range position
         * throws, as List.get does.
         */
        public View getItemView(int position) {
            if (views == null || views.isEmpty())
                return null;
            return views.get(position);
        }

        /**
         * Left empty on purpose: the panels are long-lived layout views, so they are never removed
         * from the container and are reused on every instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself serves as the page key and is not added to container here.
            // isViewFromObject then matches it by identity.
            View view = views.get(position);
            return view;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

    }

    /**
     * Must run after binderInfo is read, because the presenter is built from it. Listener
     * registration is handed to an AsyncTask so it happens off the main thread.
     */
    private void initBoardSession() {
        boardSession = BoardPresenter.ofBoard(binderInfo);
        binderSession = boardSession.getSession();

        BoardRefreshTask boardRefreshTask = new BoardRefreshTask();
        boardRefreshTask.execute();
    }

    /**
     * Returns false when either board is missing; otherwise it defers to BoardItem.isSameBoard.
     */
    boolean isCurrentBinder(BoardItem boardInfo) {
        boolean same = false;
        if (binderInfo == null || boardInfo == null) {
            return same;
        }
        same = boardInfo.isSameBoard(binderInfo);
        return same;
    }

    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.fragment.BaseDialogHostFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // initBoardSession depends on this value, so the active binder has to be read first.
        binderInfo = ActiveBinderHolder.getInstance().getActiveBinder();
        initBoardSession();
        if (savedInstanceState == null) {
            viewIndex = getInitialViewIndex();
            todoSequence = getArguments().getString("todoSequence","");
        } else {
            viewIndex = savedInstanceState.getInt("viewIndex", 0);
            todoSequence = "";
        }
        Log.d(TAG, "onCreateView DONE");
    }

    @Override
    public boolean consume() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
            return true;
        } else {
            if (viewIndex == 0) {
                if (chatFragment != null)
                    return chatFragment.closeAddPanel();
            } else if (viewIndex == 1) {
                if (pagesFragment != null) {
                    return pagesFragment.closeAddPageToolbox();
                }

            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.fragment.BaseDialogHostFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction();
        // A description dialog restored by the FragmentManager does not keep its handler
        // reference, so the current session is attached to it again here.
        Fragment f = fm.findFragmentByTag("descriptionEditor");
        if (f instanceof DescriptionEditDialog) {
            ((DescriptionEditDialog) f).setDescriptionHandler(this.binderSession);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.widget.DrawerLayout.DrawerListener#onDrawerSlide(android.view.View, float)
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.widget.DrawerLayout.DrawerListener#onDrawerOpened(android.view.View)
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        // Unlocking while the drawer is open lets the user swipe it shut. It stays locked closed
        // otherwise, so it can only be opened through showTodo.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.widget.DrawerLayout.DrawerListener#onDrawerClosed(android.view.View)
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        selectedTodo = null;
        if (todoDetailsFragment != null) {
            todoDetailsFragment.showTitleView();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.widget.DrawerLayout.DrawerListener#onDrawerStateChanged(int)
     */
    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.fragment.BaseDialogHostFragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("viewIndex", viewIndex);
        if (selectedTodo != null)
            outState.putLong("@ABSCONVERSATIONFRAGMENT_TODO@", selectedTodo.getSequence());
    }

    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.fragment.BaseDialogHostFragment#
     * onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // rootView is a field inherited from BaseDialogHostFragment; it is set here before
        // onViewCreated looks up the child views.
        rootView = inflater.inflate(R.layout.fragment_conversation, container, false);
        return rootView;
    }

    public TaskDetailsFragment getTodoDetailsFragment() {
        return todoDetailsFragment;
    }

    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.fragment.BaseDialogHostFragment#
     * onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View playout, Bundle savedInstanceState) {
        super.onViewCreated(playout, savedInstanceState);

        drawerLayout = (DrawerLayout) playout.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(this);
        // Starts locked closed; onDrawerOpened and onDrawerClosed switch the lock as the drawer
        // moves.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        moreButton = (ImageButton) playout.findViewById(R.id.btn_binder_more);
        moreButton.setOnClickListener(this);

        ImageButton backBtn = (ImageButton) playout.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);

        thumbnailView = (ImageView) playout.findViewById(R.id.iv_binder_thumbnail);

        titleView = (TextView) playout.findViewById(R.id.tv_title);
        titleView.setOnClickListener(this);
        // The title is kept to one line with an end ellipsis, so a long binder name cannot push
        // the buttons aside.
        titleView.setEllipsize(TruncateAt.END);
        titleView.setHorizontallyScrolling(true);
        titleView.setLines(1);

        tabGroup = (RadioGroup) playout.findViewById(R.id.radio_group);
        tabGroup.setOnCheckedChangeListener(this);

        chatTab = (RadioButton) playout.findViewById(R.id.btn_chat);
        pagesTab = (RadioButton) playout.findViewById(R.id.btn_pages);
        todoTab = (RadioButton) playout.findViewById(R.id.btn_todo);
        todoTab.setVisibility(BrandingConfig.getInstance().showTodo() ? View.VISIBLE : View.GONE);

        pager = (ViewPager) playout.findViewById(R.id.pager);
        // A limit of 2 keeps every page, up to three, attached while the user swipes between them.
        pager.setOffscreenPageLimit(2);
        List<View> views = new ArrayList<View>();
        views.add(playout.findViewById(R.id.chat_container));
        views.add(playout.findViewById(R.id.pages_container));
        if (BrandingConfig.getInstance().showTodo()) {
            views.add(playout.findViewById(R.id.todo_list_container));
        }
        pagerAdapter = new ConversationPagerAdapter(views);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new TopicPageChangeListener(this));

        setupChildFragments(savedInstanceState);

        if (null == savedInstanceState) {
            if (selectedTodo != null) {
                showTodo(selectedTodo);
            }
        } else {
            todoId = savedInstanceState.getLong("@ABSCONVERSATIONFRAGMENT_TODO@", 0L);
            if (todoId != 0L) {
                selectedTodo = this.binderSession.findItemById(todoId);
                showTodo(selectedTodo);
            }
        }

        // The details fragment is not given a listener in setupChildFragments, so both the fresh
        // and the restored case get it here.
        if (todoDetailsFragment != null) {
            todoDetailsFragment.setListener(this);
        }

        // Checking a radio button fires onCheckedChanged, which calls selectTab and moves the
        // pager to the saved viewIndex.
        if (viewIndex == 1) {
            tabGroup.check(R.id.btn_pages);
        } else if (viewIndex == 0) {
            tabGroup.check(R.id.btn_chat);
        } else if (viewIndex == 2) {
            tabGroup.check(R.id.btn_todo);
        }

        meetButton = (Button) playout.findViewById(R.id.btn_meet);
        meetButton.setOnClickListener(this);
        // The session's one-on-one flag decides the button state here; later board events call
        // this again once the data changes.
        updateButtonVisibility();

        Log.d(TAG, "onCreateViewCreated Done");
    }

    /*
     * ChatView, Pages, Todo
     */
    private void setupChildFragments(Bundle savedInstanceState) {
        // Child fragments live in this fragment's own manager, so they are saved and restored
        // along with it.
        FragmentManager fragmentManager = getChildFragmentManager();

        // On a restore the FragmentManager has already recreated each child, so it is found by
        // container id instead of added again. The delegate or controller references are not kept
        // across recreation and are set in both branches.
        if (savedInstanceState == null) {
            chatFragment = new ChatFragment();
            chatFragment.setModelDelegate(this);
            FragmentUtil.addFragment(fragmentManager, chatFragment, getArguments(),
                    R.id.chat_container);
        } else {
            chatFragment = (ChatFragment) FragmentUtil.findFragment(fragmentManager, R.id.chat_container);
            chatFragment.setModelDelegate(this);
        }

        if (savedInstanceState == null) {
            pagesFragment = new PagesFragment();
            pagesFragment.setBoardController(this);
            FragmentUtil.addFragment(fragmentManager, pagesFragment, getArguments(),
                    R.id.pages_container);
        } else {
            pagesFragment = (PagesFragment) FragmentUtil.findFragment(fragmentManager, R.id.pages_container);
            pagesFragment.setBoardController(this);
        }

        if (BrandingConfig.getInstance().showTodo()) {
            if (null == savedInstanceState) {
                todoListFragment = new TaskListFragment();
                todoListFragment.setListener(this);
                FragmentUtil.addFragment(fragmentManager, todoListFragment, getArguments(),
                        R.id.todo_list_container);
            } else {
                todoListFragment = (TaskListFragment) FragmentUtil.findFragment(fragmentManager,
                        R.id.todo_list_container);
                todoListFragment.setListener(this);
            }
        }

        if (null == savedInstanceState) {
            todoDetailsFragment = new TaskDetailsFragment();
            FragmentUtil.addFragment(fragmentManager, todoDetailsFragment, null, R.id.todo_details);
        } else {
            todoDetailsFragment = (TaskDetailsFragment) FragmentUtil.findFragment(fragmentManager,
                    R.id.todo_details);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup,
     * int)
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio id to the pager index used by selectTab; any other id is ignored.
        if (checkedId == R.id.btn_chat) {
            selectTab(0);
        } else if (checkedId == R.id.btn_pages) {
            selectTab(1);
        } else if (checkedId == R.id.btn_todo) {
            selectTab(2);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Back hides the soft keyboard before finishing the host activity, so the keyboard does
        // not stay up over the previous screen.
        int id = v.getId();
        if (R.id.btn_back == id) {
            com.belrazo.binder.util.UiUtils.hideKeyboard(v.getContext(), v);
            getActivity().finish();
        } else if (R.id.btn_binder_more == id) {
            // show more function menu
            showMoreMenu(v);
        } else if (R.id.btn_meet == id) {
            // open the meet setting view
            openBoardSettings(v);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.fragment.BaseDialogHostFragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // The session is cleaned up only when the activity is really finishing, not during a
        // configuration change. The presenter is released in both cases, and the blurred thumbnail
        // is detached from its view before its bitmap is recycled.
        super.onDestroy();
        if (this.boardSession != null) {
            if (this.binderSession != null && getActivity().isFinishing()) {
                this.binderSession.cleanup();
            }
            this.boardSession.release();
            this.boardSession = null;
            this.binderSession = null;
        }
        com.belrazo.binder.util.ViewRecycler.clearImage(thumbnailView);
        ViewRecycler.recycleBitmap(thumbnailBitmap);
    }

    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.fragment.BaseDialogHostFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.fragment.BaseDialogHostFragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Opens MeetOptionFragment in a stack activity, passing the "boardID" argument this fragment
     * was created with. It may be null if no arguments were given.
     */
    private void openBoardSettings(View v) {
        Bundle args = new Bundle();
        args.putString("boardID", getBoardId());
        String fragmentName = MeetOptionFragment.class.getName();
        Class<MXStackActivity> activityClass = MXStackActivity.class;
        ActivityUtils.startStackActivityWithFragmentName(getActivity(), activityClass, fragmentName, args);
    }

    /**
     * Builds the more-menu items: id 0 invites members and is added unless the access level is
     * read-only; id 1 opens binder settings and is added when branding's default option is on.
     * Binders with no info, and one-on-one sessions, get no menu.
     */
    private void showMoreMenu(View v) {
        if (binderInfo == null)
            return;

        if (binderSession != null && binderSession.isOneOnOne())
            return;
        ArrayList<ActionSheet.ActionItem> menuItems = new ArrayList<>();
        BinderTypes.BoardAccessLevel accessLevel = binderSession.getAccess();
        boolean inviteForAll = accessLevel != BinderTypes.BoardAccessLevel.BOARD_READ;
        if (inviteForAll) {
            menuItems.add(new ActionSheet.ActionItem(ApplicationDelegate.getString(R.string.Invite_Team_Members), 0));
        }
        if (BrandingConfig.getInstance().isDefaultEnabled()) {
            menuItems.add(new ActionSheet.ActionItem(ApplicationDelegate.getString(R.string.Binder_Settings), 1));
        }

        // Tablets get a PopupMenu anchored to the button, with item ids from the list and clicks
        // going to MenuItemClickHandler. Phones get an ActionSheet whose clicks reach
        // onOtherButtonClick with the item's position.
        if (UiUtils.isTablet(ApplicationDelegate.getContext())) {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            for (int i = 0; i < menuItems.size(); i++) {
                ActionSheet.ActionItem item = menuItems.get(i);
                popup.getMenu().add(0, item.getId(), 0, item.getTitle());
            }
            popup.setOnMenuItemClickListener(new MenuItemClickHandler(this));
            popup.show();
        } else {
            ActionSheet.Builder dlg = ActionSheet.createBuilder(getActivity(), getFragmentManager());
            dlg.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            dlg.setCancelableOnTouchOutside(true);
            dlg.setListener(this);
            dlg.setOtherButtonItems(menuItems);
            dlg.show();
        }
    }

    @Override
    public void showTodo(ResourceItem todoInfo) {
        selectedTodo = todoInfo;

        if (todoDetailsFragment != null) {
            todoDetailsFragment.showTaskDetails(todoInfo);
        }

        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }

    @Override
    public void setTodoChecked(ResourceItem todoInfo, boolean isChecked) {
        if (binderSession != null) {
            binderSession.setTodoCompleted(todoInfo, isChecked);
        }
    }

    @Override
    public void onTodoStarred(ResourceItem todoInfo, boolean starred) {
        if (binderSession != null) {
            binderSession.setFavorite(todoInfo, starred);
        }
    }

    @Override
    public void removeTodo(ResourceItem todoInfo) {
        if (todoInfo != null && binderSession != null) {
            binderSession.deleteTodo(todoInfo);
        }
    }

    /**
     * A copy from the task list goes through the same contact-picker flow as forwarding, with
     * copy_to true, so the original is kept.
     */
    @Override
    public void copyTodo(ResourceItem todoInfo) {
        startTodoCopy(todoInfo, true);
    }

    /**
     * The whole list is handed to reorderItems on the session; nothing happens for a null list or
     * when no session exists.
     */
    @Override
    public void addTodos(List<ResourceItem> todoInfos) {
        if (todoInfos != null && binderSession != null) {
            binderSession.reorderItems(todoInfos);
        }
    }

    @Override
    public void moveTodo(ResourceItem todoInfo, ResourceItem newParent) {
        if (todoInfo != null && binderSession != null) {
            binderSession.moveResourceItem(todoInfo, newParent);
        }
    }

    /**
     * Dispatches the add-panel choice by its string resource id. Camera and picker choices end in
     * onActivityResult; the other choices open a screen or create content directly.
     */
    @Override
    public void onItemSelected(int id, View v) {
        if (R.string.Binder_Page == id) {
            openInviteSource();
        } else if (R.string.Take_Photo == id) {
            takePhoto();
        } else if (R.string.Take_Video == id) {
            takeVideo();
        } else if (R.string.Choose_Photo == id) {
            pickPhotos(true);
        } else if (R.string.Choose_Video == id) {
            pickVideos();
        } else if (R.string.New_Page == id) {
            if (binderInfo != null) {
            	// A separate board cache is opened on the same binder, and PageSelectCallback
            	// receives its open result. The whiteboard page is then created through that cache
            	// instead of the shared session.
            	BoardBase2 topicSession = ApplicationDelegate.getSdk().createBoardCache();
            	topicSession.openBoard(new PageSelectCallback(this,topicSession), binderInfo);
                PageCreator.createWhiteboard(topicSession, null);
            }
        } else if (R.string.Note == id) {
            if (binderSession != null) {
                RichTextEditorFragment.openEditor(binderSession);
            }
        } else if (R.string.Desktop == id) {
            // The binder is stored in DesktopAgentManager before AgentLoginFragment starts, so the
            // login screen can find which session to use.
            DesktopAgentManager.setSessionInfo(binderInfo);
            ActivityUtils.startStackActivityWithFragmentName(getActivity(),
                    ContainerActivity.class,
                    AgentLoginFragment.class.getName(), null);
        } else if (R.string.Local == id) {
            Bundle args = new Bundle();
            if (getCurrentPosition() == 0)
                args.putString("REQUEST_FROM", "CHAT");
            else if (getCurrentPosition() == 1)
                args.putString("REQUEST_FROM", "PAGE_THUMBNAIL");
            ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class,
                    LocalFilesFragment.class.getName(), args);
        }
    }


    @Override
    public BoardBase2 getBoardSession() {
        return this.binderSession;
    }

    /**
     * Reports false while no presenter exists, for example after onDestroy.
     */
    @Override
    public boolean isBoardLoaded() {
        return boardSession == null ? false : boardSession.isBoardLoaded();
    }

    /**
     * Starts the invite flow. It registers the session as the invite listener, then hands off to
     * an app-supplied InviteToChatCallback if one is set; otherwise it opens MXInviteActivity with
     * invite_type 10 for a conversation binder or 4 for any other.
     */
    @Override
    public void refresh() {
        if (binderSession != null) {
            // Set invite handler
            InviteToBinderModel.getInstance().setListener(binderSession);
            InviteToChatCallback callback = InviteManager.getInstance()
                    .getInviteToChatCallback();
            if (callback != null) {
                callback.onInviteToChat(binderSession.getBoardId(), null);
            } else {
                Bundle args = new Bundle();
                boolean isInternalBinderChat = binderSession.getBoardItem().isConversation();
                if (isInternalBinderChat) {
                    args.putInt("invite_type", 10);
                } else {
                    args.putInt("invite_type", 4);
                }
                ActivityUtils.startStackActivityWithArgs(getActivity(), MXInviteActivity.class, args);
            }
        }
    }

    /**
     * Any existing dialog with the same tag is removed in the same transaction, so only one
     * description editor is shown. Adding to the back stack lets Back dismiss it.
     */
    @Override
    public void setDescription(String text) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("descriptionEditor");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DescriptionEditDialog df = DescriptionEditDialog.newInstance(text);
        df.setDescriptionHandler(this.binderSession);
        df.show(ft, "descriptionEditor");
    }

    @Override
    public void openTodo(ResourceItem item) {
        showTodo(item);
    }

    /**
     * Passes this binder's id as sourceBoardId. The 149 event handled in processEvent later
     * compares that id with the current binder before copying pages in.
     */
    private void openInviteSource() {
        if (binderInfo != null) {
            Bundle args = new Bundle();
            args.putString("sourceBoardId", binderInfo.getBoardId());
            String fragmentName = SelectBinderFragment2.class.getName();
            Class<MXStackActivity> activityClass = MXStackActivity.class;
            ActivityUtils.startStackActivityWithFragmentName(getActivity(), activityClass, fragmentName, args);

        }
    }

    /**
     * Orientation is locked before the camera opens and unlocked in onPhotoTaken or onVideoTaken.
     * Rotating during capture would otherwise recreate the fragment while the result is pending.
     */
    private void takePhoto() {
        Log.d(TAG, "takePhoto()");
        com.belrazo.binder.util.UiUtils.lockOrientation(true, getActivity());
        com.belrazo.binder.util.CaptureIntents.takePhotoWithFragment(this, MediaActivity.REQUEST_CODE_TAKE_PHOTO);
    }

    private void takeVideo() {
        Log.d(TAG, "takeVideo()");
        com.belrazo.binder.util.UiUtils.lockOrientation(true, getActivity());
        com.belrazo.binder.util.CaptureIntents.recordVideoWithFragment(getActivity(), this, MediaActivity.REQUEST_CODE_TAKE_VIDEO);
    }

    /**
     * multiple selects the multi-image picker and its request code; otherwise the single-image
     * picker is used.
     */
    private void pickPhotos(boolean multiple) {
        Log.d(TAG, "pickPhotos()");
        if (multiple) {
            com.belrazo.binder.util.MediaUtil.pickMultipleImages(getActivity(), this, MediaActivity.REQUEST_CODE_PICK_PHOTOS);
        } else {
            com.belrazo.binder.util.MediaUtil.pickImage(this, MediaActivity.REQUEST_CODE_PICK_PHOTO);
        }
    }

    private void pickVideos() {
        com.belrazo.binder.util.MediaUtil.pickVideo(this, MediaActivity.REQUEST_CODE_PICK_VIDEOS);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.fragment.BaseDialogHostFragment#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results stop here and reach neither the helper nor the child
        // fragment. OK results go to ActivityResultHelper, which reports back to this fragment as
        // its ResultListener, and then to the visible tab's fragment, if there is one.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        ActivityResultHelper.handleResult(getActivity(), this, requestCode, resultCode, data);
        if (currentPageFragment != null)
            currentPageFragment.onActivityResult(requestCode, resultCode, data);
    }

    private Fragment currentPageFragment;

    /**
     * Keeps pager position, viewIndex and currentPageFragment in step. Leaving chat stops it and
     * hides its keyboard, while switching between chat and pages notifies the pages fragment with
     * onShow or onHide. The pager is moved only when it is not already there, so a call made for a
     * swipe does not set the same page again.
     */
    private void selectTab(int index) {
        if (pager != null && pager.getCurrentItem() != index)
            pager.setCurrentItem(index);
        viewIndex = index;
        if (index == 0) {
            if (chatFragment != null)
                chatFragment.refreshChat();
            if (pagesFragment != null)
                pagesFragment.onHide();
            currentPageFragment = chatFragment;
        } else if (index == 1) {
            if (chatFragment != null)
                chatFragment.stopAndHideKeyboard();
            if (pagesFragment != null)
                pagesFragment.onShow();
            currentPageFragment = pagesFragment;
        } else if (index == 2) {
            currentPageFragment = null;
        }
    }

    // Update board description
    @Override
    public void updateDescription(String text) {
        if (binderSession != null) {
            binderSession.updateBoardDescription(text);
        }
    }

    @Override
    public BoardBase2 getController() {
        return binderSession;
    }

    @Override
    public void onViewReady() {
        if (selectedTodo != null) {
            showTodo(selectedTodo);
        }
    }

    @Override
    public void onTodoDeleted() {
        drawerLayout.closeDrawers();
    }

    @Override
    public List<ResourceItem> getPendingTodos() {
        return binderSession == null ? new ArrayList<ResourceItem>()
                : binderSession.getPendingTodos();
    }

    @Override
    public List<ResourceItem> getClosedTodos() {
        return binderSession == null ? new ArrayList<ResourceItem>()
                : binderSession.getSyncedTodos();
    }

    /**
     * Background media results arrive here and go through handleMessage.
     */
    @Override
    public void onPostExecute(Message msg) {

        handleMessage(msg);
    }

    /**
     * Handles board view events.
     */
    protected void onBoardViewEvent(DataMessage message) {
        // Each board event id maps to one UI update. Ids not listed here are ignored.
        int what = message.getWhat();
        switch (what) {
            case 6:
                updateTitle();
                break;
            case 49: {
                if (todoDetailsFragment != null) {
                    todoDetailsFragment.bindNote((ResourceItem) null);
                }
                break;
            }
            // A thumbnail deferred by the 60 event is fetched again here, and the title and
            // buttons are refreshed alongside it.
            case 53: {
                updateTitle();
                if (pendingThumbnail) {
                    pendingThumbnail = false;
                    if (binderSession != null) {
                        loadThumbnail(binderSession.getThumbnailUrl());
                    }
                }
                updateButtonVisibility();
                break;
            }
            // An empty URL defers the load by setting pendingThumbnail. A non-empty one is decoded
            // at once.
            case 60: {
                if (binderSession != null) {
                    String path = binderSession.getThumbnailUrl();
                    pendingThumbnail = TextUtils.isEmpty(path);
                    if (!pendingThumbnail) {
                        loadThumbnail(path);
                    }
                }
                break;
            }
            case 54: {
                if (todoDetailsFragment != null) {
                    todoDetailsFragment.reloadTask();
                }
                if (binderSession != null) {
                    updateTitle();
                    if (binderInfo != null) {
                        loadThumbnail(binderInfo.getThumbnailPath());
                    }
                    if(!todoSequence.isEmpty()) {
                        selectedTodo = this.binderSession.findItemById(Long.valueOf(todoSequence));
                        if (selectedTodo != null)
                            showTodo(selectedTodo);
                    }
                    if (todoId != 0L) {
                        selectedTodo = this.binderSession.findItemById(todoId);
                        showTodo(selectedTodo);
                    }
                    updateButtonVisibility();
                }
                break;
            }
            case 59: {
                // Only events sent by this fragment's own presenter re-register the listener;
                // events from other board sessions are ignored.
                if (message.getSender() == boardSession) {
                    BoardRefreshTask boardRefreshTask = new BoardRefreshTask();
                    boardRefreshTask.execute();
                }
                break;
            }
            case 107:
            // Both ids end a conversion or upload, so the progress HUD is dismissed and the
            // orientation restored.
            case 108: {
                Logger.logDebug(TAG, "onBoardViewEvent(), onConvertUpload callback");
                ProgressHud.dismissAndRestoreOrientation();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The meet button is shown only for group binders where branding allows starting a meeting
     * from a binder. It is set INVISIBLE rather than GONE, so the title bar layout stays the same.
     * The more button is removed entirely for one-on-one binders or when branding's default option
     * is off.
     */
    private void updateButtonVisibility() {
        boolean isOneOnOne = binderSession != null && binderSession.isOneOnOne();
        if (super.isDetached())
            return;

        if (meetButton != null) {
            boolean meetEnabled = BrandingConfig.getInstance().startMeetFromBinder();
            meetButton.setVisibility(!isOneOnOne && meetEnabled ? View.VISIBLE : View.INVISIBLE);
        }

        if (moreButton != null) {
            moreButton.setVisibility(isOneOnOne ? View.GONE : (BrandingConfig.getInstance().isDefaultEnabled() ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * Handles app-wide events by type. Events of the same type that belong to other flows are
     * filtered out inside each branch through their extras.
     */
    protected void processEvent(Event event) {
        switch (event.getType()) {
            // 102 is the action id passed by showLeaveDialog and showLeaveChatDialog. Confirming
            // leaves the board and closes the screen unless the fragment is detached.
            case 102: {
                if (binderSession != null) {
                    int nRet = binderSession.leaveBoard();
                    Log.d(TAG, "nRet =" + nRet);
                    if (!isDetached()) {
                        super.getActivity().finish();
                    }
                }
                break;
            }
            case 149: {
                // The HUD is shown before any checks and is dismissed later in onBoardViewEvent or
                // onBoardListViewModelEvent. Pages are copied only when the event's sourceBoardId
                // equals this binder's id, the value openInviteSource sent out. The copy runs
                // through a separate board cache opened on this binder, with ErrorCallback
                // receiving the open result.
                ProgressHud.show(getActivity(), ApplicationDelegate.getString(R.string.Import));
                Bundle extras = event.getExtras();
                if (extras != null) {
                    String fromBoardId = extras.getString("sourceBoardId");
                    if (binderInfo != null && TextUtils.equals(binderInfo.getBoardId(), fromBoardId)) {
                        BoardBase2 topic = ApplicationDelegate.getSdk().createBoardCache();
                        topic.openBoard(new ErrorCallback(this,topic), binderInfo);
                        List<String> fileList = (List<String>) event.getData();
                        List<String> pageIds = (List<String>) event.extra3;
                        BoardItem fromBoard = (BoardItem) event.extra1;
                        topic.copyPages((List) fileList, (List) pageIds, fromBoard, null, false);
                    }
                }
                break;
            }
            case 154: {
                Bundle extras = event.getExtras();
                if (extras != null) {
                    BoardItem targetBoard = (BoardItem) event.getPayload();
                    if (extras.getString("invite_type").equals("TODO")) {
                        boolean copyTo = extras.getBoolean("copy_to", true);
                        if (pendingCopyTodo != null && binderSession != null) {
                            binderSession.addItemToBoard(pendingCopyTodo, targetBoard);
                            if (!copyTo) {
                                binderSession.deleteTodo(pendingCopyTodo);
                            }
                            pendingCopyTodo = null;
                            ActivityUtils.showToastResId(getActivity(),
                                    copyTo ? R.string.Forwarded_successfully : R.string.Move_successfully);
                        }
                    }
                }
                break;
            }
            case 161: {
                showLeaveDialog();
                break;
            }
            case 166: {
                // Only files chosen from the pages tab are queued for upload; those chosen from
                // chat are ignored here.
                if ("PAGE_THUMBNAIL".equals(event.getExtras().getString("REQUEST_FROM"))) {
                    List<String> paths = (List<String>) event.getPayload();
                    queueUploads(paths);
                }
                break;
            }
            case 185: {
                showLeaveChatDialog();
                break;
            }
            case 219: {
                Bundle args = event.getExtras();
                if (args != null) {
                    boolean copyTo = args.getBoolean("copy_to", true);
                    // Starts the same contact-picker flow as copyTodo, but with the copy_to flag
                    // taken from the event, so false leads to a move in the 154 branch.
                    ResourceItem todoInfo = (ResourceItem) event.getPayload();
                    startTodoCopy(todoInfo, copyTo);
                }
                break;
            }
            default:
                break;
        }
    }

    protected void onBoardListViewModelEvent(PageMessage message) {

        int what = message.getWhat();
        switch (what) {
            case 2:
                ProgressHud.dismissAndRestoreOrientation();
                break;
            case 3:
                ProgressHud.dismissAndRestoreOrientation();
                break;
            case 5:
                // The title is refreshed only when the changed board is this binder.
                BoardItem boardInfo = (BoardItem) message.getObject();
                if (binderInfo != null && binderInfo.isSameBoard(boardInfo)) {
                    updateTitle();
                }
                break;
            default:
                break;
        }
    }

    protected int getCurrentPosition() {
        // Returns -1 before the view exists, which matches none of the positions checked in
        // onItemSelected.
        return pager == null ? -1 : pager.getCurrentItem();
    }

    /**
     * The previous blurred bitmap is recycled first. The new one is decoded at inSampleSize 8, so
     * an 800 by 600 image is read as 100 by 75, then blurred with a 5 dp radius converted to
     * pixels, for example 10 px at density 2.0, and the unblurred source is recycled.
     */
    void loadThumbnail(String path) {
        if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }
        int blurRadio = ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 5.0F);
        BitmapFactory.Options opt = new android.graphics.BitmapFactory.Options();
        opt.inSampleSize = 8;
        // The default drawable is used when there is no binder or the path is empty. An exception
        // during decoding or blurring is only printed; it does not switch to the default.
        boolean needDefaultImage = binderInfo == null;
        if (!needDefaultImage) {
            needDefaultImage = TextUtils.isEmpty(path);
            if (!needDefaultImage) {
                try {
                    Bitmap bm = BitmapFactory.decodeFile(path, opt);
                    thumbnailBitmap = BitmapBlur.blur(getActivity(), bm, blurRadio);
                    ViewRecycler.recycleBitmap(bm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (needDefaultImage) {
            try {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.home_default_thumb_image,opt);
                thumbnailBitmap = BitmapBlur.blur(ApplicationDelegate.getContext(), bm, blurRadio);
                ViewRecycler.recycleBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Whatever thumbnailBitmap holds after the steps above is put in the view, if the view
        // exists.
        if (thumbnailView != null)
            thumbnailView.setImageBitmap(thumbnailBitmap);

    }

    /**
     * msg.obj carries a VideoInfo or PhotoInfo for arg1 values 1, 4 and 5, and a list of PhotoInfo
     * for 2; other arg1 values are ignored.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MediaActivity.MSG_PROCESS_BITMAP_COMPLETED:
                if (msg.getData() != null) {
                    if (msg.arg1 == 4) {// pick multi videos
                        MediaPickTask.VideoInfo videoInfo = (MediaPickTask.VideoInfo) msg.obj;
                        onVideosPicked(videoInfo);
                    } else if (msg.arg1 == 5) {// take video
                        MediaPickTask.VideoInfo videoInfo = (MediaPickTask.VideoInfo) msg.obj;
                        onVideoTaken(videoInfo);
                    } else if (msg.arg1 == 1) {// take photo
                        MediaPickTask.PhotoInfo photoInfo = (MediaPickTask.PhotoInfo) msg.obj;
                        onPhotoTaken(photoInfo);
                    } else if (msg.arg1 == 2) {// pick multi photos
                        List<MediaPickTask.PhotoInfo> infos = (List<MediaPickTask.PhotoInfo>)
                                msg.obj;
                        onPhotosPicked(infos);
                    }
                }
                break;
        }
    }

    /**
     * picker video callback
     * 
     * @param vInfo
     */
    private void onVideosPicked(MediaPickTask.VideoInfo vInfo) {
        // Unlike the capture callbacks, picking does not change the orientation lock, because
        // pickVideos and pickPhotos never set one.
        if (vInfo != null) {
            Log.d(TAG, "onPickVideos() - succeed");
            PageCreator.createVideo(vInfo, getBoardSession());
        }
    }

    /**
     * video take callback
     * 
     * @param vInfo
     */
    private void onVideoTaken(MediaPickTask.VideoInfo vInfo) {// take video
        // The orientation lock taken in takeVideo is released even when no video came back.
        com.belrazo.binder.util.UiUtils.lockOrientation(false, getActivity());
        if (vInfo != null) {
            Log.d(TAG, "onTakeVideo() succeed");
            PageCreator.createVideo(vInfo, getBoardSession());
        }
    }

    /**
     * photo take callback
     * 
     * @param pInfo
     */
    private void onPhotoTaken(MediaPickTask.PhotoInfo pInfo) {// take photo
        // The orientation lock taken in takePhoto is released even when no photo came back.
        com.belrazo.binder.util.UiUtils.lockOrientation(false, getActivity());
        if (pInfo != null) {
            com.belrazo.binder.util.Logger.logDebug(TAG, "onTakePhoto() succeed");
            PageCreator.createImage(pInfo, getBoardSession(), null);
        }
    }

    /**
     * multi photo pick callback
     * 
     * @param pInfos
     */
    private void onPhotosPicked(List<MediaPickTask.PhotoInfo> pInfos) {
        // A single photo becomes one image page; any other non-null list, including an empty one,
        // goes to createImageWithGroup.
        Log.d(TAG, "onPickPhotos()");
        if (pInfos == null) {
            Log.e(TAG, "Invalid parameters infos=" + pInfos);
        } else if (pInfos.size() == 1) {
            PageCreator.createImage(pInfos.get(0), getBoardSession(), null);
        } else {
            PageCreator.createImageWithGroup(pInfos, getBoardSession(), null);
        }
    }

    /**
     * An empty name keeps the title already shown, so the view is not blanked while data loads.
     */
    private void updateTitle() {
        if (this.titleView != null && this.binderSession != null) {
            String title = BinderHelper.getBinderName(this.binderSession);
            if (!TextUtils.isEmpty(title)) {
                this.titleView.setText(title);
            }
        }

    }

    /**
     * Owners are asked to delete permanently, others to leave. Both dialogs return action id 102,
     * which processEvent handles by calling leaveBoard.
     */
    private void showLeaveDialog() {
        if (binderInfo != null) {
            int title = R.string.Do_you_want_to_leave;
            int action = R.string.Leave;
            if (binderInfo.isOwner()) {// is owner
                title = R.string.Do_you_want_to_delete_permanently;
                action = R.string.Delete;
            }
            super.showActionAlert(0, getString(title, binderInfo.getName()), action, 102, null);
        }
    }

    /**
     * The chat version of the leave prompt. It uses the same 102 action, with delete wording for
     * the owner.
     */
    private void showLeaveChatDialog() {
        if (binderInfo != null) {
            if (binderInfo.isOwner()) {
                super.showActionAlert(0,
                        ApplicationDelegate.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue),
                        R.string.Delete, 102,
                        null);
            } else {
                super.showActionAlert(0, ApplicationDelegate.getString(R.string.Do_you_want_to_leave_chat),
                        R.string.Leave, 102, null);
            }
        }
    }

    /**
     * Each path gets its own random upload id and is added to the FIFO queue; for example two
     * paths create two entries that upload in order. The queue is drained only when no drain is
     * running. Returns true in every case.
     */
    private boolean queueUploads(List<String> paths) {
        if (pendingUploads == null) {
            pendingUploads = new LinkedList<String[]>();
        }
        for (int i = 0; i < paths.size(); i++) {
            String[] data = new String[] { paths.get(i), UUID.randomUUID().toString() };
            pendingUploads.offer(data);
        }

        if (!uploading) {
            uploading = true;
            String[] data;
            while (!pendingUploads.isEmpty()) {
                data = pendingUploads.poll();
                if (data != null) {
                    uploadItem(data);
                }
            }
            uploading = false;
        }

        return true;
    }

    /**
     * data[0] is the local file path and data[1] the upload id. Nothing is uploaded when there is
     * no session or no board item.
     */
    private void uploadItem(String[] data) {
        if (this.binderSession != null) {
            BoardItem currBoard = this.binderSession.getBoardItem();
            if (currBoard != null) {
                getBoardSession().uploadFileToBoard(data[0], currBoard, null, data[1]);
            }
        }

    }

    private String getBoardId() {
        return getArguments() == null ? null : getArguments().getString("boardID");
    }

    /**
     * Defaults to the chat tab, 0, when arguments or the key are missing.
     */
    private int getInitialViewIndex() {
        return getArguments() != null ? getArguments().getInt("viewIndex", 0) : 0;
    }

    /**
     * Forwarding starts the copy flow with copy_to true; nothing is deleted.
     */
    @Override
    public void forwardTodo(ResourceItem todoItem) {
        copyTodo(todoItem);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Forwards the ActionSheet button position to the same handler that the tablet popup path
     * uses.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int itemIndex) {
        onMoreMenuItemSelected(itemIndex);

    }

    /**
     * Index 0 starts the invite flow in refresh and index 1 opens the member or options screen;
     * any other value is ignored.
     */
    void onMoreMenuItemSelected(int index) {
        if (index == 1) {
            openMemberList();
        } else if (index == 0) {
            refresh();
        }
    }


    /**
     * Conversation binders open PageMemberFragment; other binders open BinderOptionsFragment. Both
     * receive the board id under "board_id".
     */
    private void openMemberList() {
        if (binderInfo != null) {
            Bundle args = new Bundle();
            args.putString("board_id", binderInfo.getBoardId());
            if (binderInfo.isConversation()) {
                ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class, PageMemberFragment.class.getName(), args);
            } else {
                ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class, BinderOptionsFragment.class.getName(), args);
            }
        }
    }


    private void startTodoCopy(ResourceItem todoInfo, boolean copyTo){
        if (todoInfo != null && this.binderSession != null) {
            this.pendingCopyTodo = todoInfo;
            Bundle args = new Bundle();
            args.putString("sourceBoardId",
                    this.binderSession.getBoardId());
            args.putString("invite_type", "TODO");
            args.putBoolean("copy_to", copyTo);
            ActivityUtils.startStackActivityWithFragmentName(getActivity(),
                    MXStackActivity.class,
                    ContactListFragment.class
                            .getName(),
                    args);
        }
    }
}
