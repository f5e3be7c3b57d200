package com.belrazo.binder.task;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.BaseStackActivity;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardPresenter;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.board.PageIdHolder;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.member.ContactListFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.FragmentUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskListFragment2 extends BaseFragment implements DrawerLayout.DrawerListener, View.OnClickListener, BaseStackActivity.BackHandler, TaskListFragment.TaskActionListener, TaskDetailsFragment.Host, ActionBarConfigurerProvider {
    /**
     * Set by newInstance; a recreated fragment finds it again by the board id in its arguments.
     */
    private BoardItem board;
    private TaskListFragment taskListFragment;
    private DrawerLayout drawerLayout;
    private TaskDetailsFragment detailsFragment;
    /**
     * Task shown in the drawer; cleared when the drawer closes, so only an open drawer's task is
     * saved.
     */
    private ResourceItem selectedTodo;
    private ResourceItem pendingTodo;
    /**
     * Sequence read back from saved state; zero means there is no task to restore.
     */
    private long currentTodoSequence;
    private BoardBase2 boardBase = null;

    /**
     * The board id also goes into the arguments so onCreate can find the board after recreation,
     * when the board field is null.
     */
    public static TaskListFragment2 newInstance(BoardItem boardItem) {
        TaskListFragment2 fragment = new TaskListFragment2();
        fragment.board = boardItem;
        Bundle args = new Bundle();
        args.putString("binderId", boardItem.getBoardId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedInstances.getSharedInstance().register(this);
        // After recreation, looks the board up by the stored id among the library's entries; if
        // several match, the last one is kept.
        if (board == null && LibraryManager.getInstance().getController() != null) {
            for (BoardItem item : LibraryManager.getInstance().getController().listAllEntries()) {
                if (TextUtils.equals(item.getBoardId(), getArguments().getString("binderId"))) {
                    board = item;
                }
            }
        }
        // Opens a session for the board; onDestroy calls cleanup on it.
        BoardPresenter boardPresenter = BoardPresenter.openBoard(board, true);
        this.boardBase = boardPresenter.getSession();
    }

    @Override
    public void onDestroy() {
        // The session is released and cleared, so callbacks arriving later find no session and do
        // nothing.
        if (this.boardBase != null) {
            this.boardBase.cleanup();
            this.boardBase = null;
        }
        SharedInstances.getSharedInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        return this.rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The left action-bar button finishes the hosting stack activity.
            case R.id.btn_left_text:
                ActivityUtils.finishStackActivity(getActivity());
                return;
            default:
                return;
        }
    }

    /**
     * The bus delivers board messages here while the fragment is registered, between onCreate and
     * onDestroy.
     */
    @com.squareup.otto.Subscribe
    public void onBoardViewEvent(DataMessage message) {
        switch (message.getCode()) {
            default:
                return;
            // Code 49 tells the details pane it was saved and code 54 makes it reload its task;
            // both are ignored without a details fragment.
            case 49:
                if (this.detailsFragment != null) {
                    this.detailsFragment.onSaved((PageIdHolder) null);
                    return;
                }
                return;
            case 54:
                if (this.detailsFragment != null) {
                    this.detailsFragment.reloadTask();
                    return;
                }
                return;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        this.drawerLayout.setDrawerListener(this);
        // Lock mode 1 is LOCK_MODE_LOCKED_CLOSED, so the drawer cannot be swiped open and opens
        // only through showTodo.
        this.drawerLayout.setDrawerLockMode(1);
        // Child fragments are set up first so showTodo can reach the details fragment.
        setupFragments(savedInstanceState);
        if (savedInstanceState == null) {
            if (this.selectedTodo != null) {
                showTodo(this.selectedTodo);
            }
        } else {
            // The saved sequence is looked up in the session to get the task object back; without
            // a session nothing is restored.
            this.currentTodoSequence = savedInstanceState.getLong("current_todo_sequence", 0L);
            if (this.currentTodoSequence != 0 && this.boardBase != null) {
                this.selectedTodo = this.boardBase.findItemById(this.currentTodoSequence);
                showTodo(this.selectedTodo);
            }
        }
        if (this.detailsFragment != null) {
            // The listener is attached on every view creation, including after recreation, when
            // the details fragment is found rather than created.
            this.detailsFragment.setListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.selectedTodo != null) {
            // Only the sequence is saved; onViewCreated maps it back to a task.
            outState.putLong("current_todo_sequence", this.selectedTodo.getSequence());
        }
    }

    @Override
    public boolean consume() {
        // Back closes the end drawer when it is open and reports the press as handled; otherwise
        // it returns false and lets the activity handle it.
        if (this.drawerLayout == null || !this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            return false;
        }
        this.drawerLayout.closeDrawers();
        return true;
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean isRootFragment) {
        return new TodoListActionBarConfigurer(this);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Unlocked while open so the user can swipe the drawer closed.
        this.drawerLayout.setDrawerLockMode(0);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Locked again and the selection cleared, so a later save does not restore a task whose
        // drawer was closed.
        this.drawerLayout.setDrawerLockMode(1);
        this.selectedTodo = null;
        if (this.detailsFragment != null) {
            this.detailsFragment.showTitleView();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private void setupFragments(Bundle savedInstanceState) {
        if (BrandingConfig.getInstance().showTodo()) {
            // New child fragments are added only on a fresh start; after recreation the fragment
            // manager already holds them and they are found by container id.
            if (savedInstanceState == null) {
                this.taskListFragment = new TaskListFragment();
                FragmentUtil.addFragment(getChildFragmentManager(), this.taskListFragment, getArguments(), R.id.todo_list_container);
            } else {
                this.taskListFragment = (TaskListFragment) FragmentUtil.findFragment(getChildFragmentManager(), R.id.todo_list_container);
            }
            if (this.taskListFragment != null) {
                this.taskListFragment.setListener(this);
            }
        }
        if (savedInstanceState == null) {
            this.detailsFragment = new TaskDetailsFragment();
            FragmentUtil.addFragment(getChildFragmentManager(), this.detailsFragment, null, R.id.todo_details);
        } else {
            this.detailsFragment = (TaskDetailsFragment) FragmentUtil.findFragment(getChildFragmentManager(), R.id.todo_details);
        }
    }

    @Override
    public List<ResourceItem> getPendingTodos() {
        return this.boardBase == null ? new ArrayList<>() : this.boardBase.getPendingTodos();
    }

    @Override
    public void showTodo(ResourceItem task) {
        // The selection is recorded before the drawer opens so onViewReady and onSaveInstanceState
        // can use it.
        this.selectedTodo = task;
        if (this.detailsFragment != null) {
            this.detailsFragment.showTaskDetails(task);
        }
        if (this.drawerLayout != null) {
            this.drawerLayout.openDrawer(GravityCompat.END);
        }
    }

    @Override
    public void updateDescription(String title) {
        if (this.boardBase != null) {
            this.boardBase.createOfflineTodo(title, null);
        }
    }

    @Override
    public void setTodoChecked(ResourceItem task, boolean checked) {
        if (this.boardBase != null) {
            this.boardBase.setTodoCompleted(task, checked);
        }
    }

    @Override
    public void onTodoStarred(ResourceItem task, boolean starred) {
        if (this.boardBase != null) {
            this.boardBase.setFavorite(task, starred);
        }
    }

    @Override
    public void setDescription(String query) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void removeTodo(ResourceItem todo) {
        if (todo != null && this.boardBase != null) {
            this.boardBase.deleteTodo(todo);
        }
    }

    @Override
    public void copyTodo(ResourceItem todo) {
        launchMemberPicker(todo, true);
    }

    @Override
    public void forwardTodo(ResourceItem todo) {
        copyTodo(todo);
    }

    @Override
    public void openTodo(ResourceItem todo) {
        showTodo(todo);
    }

    @Override
    public void addTodos(List<ResourceItem> todos) {
        if (todos != null && this.boardBase != null) {
            this.boardBase.reorderItems(todos);
        }
    }

    @Override
    public void moveTodo(ResourceItem fromTodo, ResourceItem toTodo) {
        if (fromTodo != null && this.boardBase != null) {
            this.boardBase.moveResourceItem(fromTodo, toTodo);
        }
    }

    @Override
    public List<ResourceItem> getClosedTodos() {
        return this.boardBase == null ? new ArrayList<>() : this.boardBase.getSyncedTodos();
    }

    @Override
    public BoardBase2 getController() {
        return this.boardBase;
    }

    @Override
    public void onViewReady() {
        // Reshows a task that was selected before the details pane was ready.
        if (this.selectedTodo != null) {
            showTodo(this.selectedTodo);
        }
    }

    @Override
    public void onTodoDeleted() {
        // Closing the drawer also clears the selection through onDrawerClosed.
        this.drawerLayout.closeDrawers();
    }

    @Override
    public BoardBase2 getBoardSession() {
        return this.boardBase;
    }

    @Override
    public boolean isBoardLoaded() {
        return false;
    }

    @com.squareup.otto.Subscribe
    public void processEvent(Event event) {
        switch (event.getCode()) {
            case 154:
                Bundle bundle = event.getBundle();
                if (bundle != null) {
                    BoardItem targetBoard = (BoardItem) event.getExtra();
                    if (bundle.getString("invite_type").equals("TODO")) {
                        boolean copyTo = bundle.getBoolean("copy_to", true);
                        if (this.pendingTodo != null && this.boardBase != null) {
                            this.boardBase.addItemToBoard(this.pendingTodo, targetBoard);
                            if (!copyTo) {
                                this.boardBase.deleteTodo(this.pendingTodo);
                            }
                            this.pendingTodo = null;
                            ActivityUtils.showLongToastResId(getActivity(), copyTo ? R.string.Forwarded_successfully : R.string.Move_successfully);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 219:
                Bundle bundle2 = event.getBundle();
                if (bundle2 != null) {
                    boolean copyTo2 = bundle2.getBoolean("copy_to", true);
                    ResourceItem todo = (ResourceItem) event.getExtra();
                    launchMemberPicker(todo, copyTo2);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void launchMemberPicker(ResourceItem todo, boolean copyTo) {
        if (todo != null && this.boardBase != null) {
            this.pendingTodo = todo;
            Bundle args = new Bundle();
            args.putString("sourceBoardId", this.boardBase.getBoardId());
            args.putString("invite_type", "TODO");
            args.putBoolean("copy_to", copyTo);
            ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class, ContactListFragment.class.getName(), args);
        }
    }

    final String getBoardTitle() {
        return BinderHelper.getBoardTitle(board);
    }
}
