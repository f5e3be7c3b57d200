package com.belrazo.binder.task;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.BaseStackActivity;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardPresenter;
import com.belrazo.binder.board.PageIdHolder;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.SelectMessage;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseListFragment;
import com.belrazo.binder.member.ContactListFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.ClipboardUtils;
import com.belrazo.binder.util.FragmentUtil;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.ProgressHud;

import java.util.ArrayList;
import java.util.List;

public class TodoListFragment extends BaseListFragment implements DrawerLayout.DrawerListener, TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, BaseStackActivity.BackHandler, TaskDetailsFragment.Host,
        TaskAdapter.TaskCheckListener, TaskAdapter.TaskSortListener, TaskAdapter.TaskActionCallback, ActionBarConfigurerProvider {

    /**
     * Static; set only by newInstance and read by loadTodos, refreshGroup and reloadGroup.
     */
    private static List<BoardItem> tasks = null;
    /**
     * Static, so the selection outlives a view recreation and onViewCreated can reopen it; cleared
     * when the drawer closes.
     */
    private static ResourceItem selectedTodo = null;
    private static BoardItem selectedGroup = null;
    private DrawerLayout drawerLayout = null;
    private TaskDetailsFragment detailFragment = null;
    /**
     * The one open board session; replaced by controllerFor and cleaned up in onDestroy.
     */
    private BoardBase2 board = null;
    TaskAdapter adapter = null;

    /**
     * Writes static fields, so creating a new instance also resets the list and selection that any
     * existing instance sees.
     */
    public static TodoListFragment newInstance(List<BoardItem> groupList) {
        TodoListFragment fragment = new TodoListFragment();
        tasks = groupList;
        selectedGroup = null;
        selectedTodo = null;
        return fragment;
    }

    @Override
    public void scrollToPosition(int pos) {
        getListView().setSelection(pos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedInstances.getSharedInstance().register(this);
    }

    /**
     * Back-press handling: an open details drawer is closed and the press reported as consumed;
     * otherwise false lets the activity handle it.
     */
    @Override
    public boolean consume() {
        boolean ret = false;
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
            ret = true;
        }
        return ret;
    }

    @com.squareup.otto.Subscribe
    public void processEvent(Event evt) {
        switch (evt.getType()) {
            case 154:
                Bundle bundle = evt.getExtras();
                if (bundle == null) {
                    break;
                }
                BoardItem ctx = (BoardItem) evt.getData();
                String invite_type = bundle.getString("invite_type");
                if (invite_type.equals("TODO")) {
                    boolean copy_to = bundle.getBoolean("copy_to", true);
                    if (pendingTodo != null && board != null) {
                        board.addItemToBoard(pendingTodo, ctx);
                        if (!copy_to) {
                            board.deleteTodo(pendingTodo);
                        }
                        pendingTodo = null;
                        ActivityUtils.showLongToastResId(getActivity(), copy_to ? R.string.Forwarded_successfully : R.string.Move_successfully);
                    }
                }
                break;
            // Takes the to-do and copy flag from the event and opens the contact list through
            // sendTodo; copy_to defaults to true.
            case 219: {
                Bundle b = evt.getExtras();
                if (b == null) {
                    break;
                }
                boolean copy_to = b.getBoolean("copy_to", true);
                ResourceItem todo = (ResourceItem) evt.getData();
                sendTodo(todo, copy_to);
                break;
            }
        }
    }

    void loadTodos(List<ResourceItem> todos) {
        appendTodos(todos, tasks);
    }

    @Override
    public void onDestroy() {
        // Releases the board session and recycled views and leaves the bus before the base
        // teardown.
        if (board != null) {
            board.cleanup();
        }
        ViewRecycler.releaseViews(adapter);
        SharedInstances.getSharedInstance().unregister(this);
        super.onDestroy();
    }

    private void appendTodos(List<ResourceItem> todos, List<BoardItem> boards) {
        if (boards == null) {
            return;
        }
        for (BoardItem board : boards) {
            if (board == null) {
                continue;
            }
            List<ResourceItem> userMessages = board.getTodos();
            if (userMessages == null || userMessages.isEmpty()) {
                continue;
            }
            for (ResourceItem m : userMessages) {
                if (m.isCompleted()) {
                    continue;
                }
                todos.add(m);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_task_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ProgressHud.show(getActivity());

        getListView().setOnItemClickListener(this);
        adapter = new TaskAdapter(getActivity(), true, 0, this, this, this);
        setListAdapter(adapter);

        // Started after the adapter is set, since the task fills owner.adapter when it finishes.
        TodoLoadTask loadTask = new TodoLoadTask(this);
        loadTask.execute();

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(this);
        // Locked closed so a swipe cannot open it; only showTodo opens the drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // On a fresh start the details fragment is added; on restore the child fragment manager
        // already holds it, so it is looked up and the static selection is shown again.
        if (savedInstanceState == null) {
            detailFragment = new TaskDetailsFragment();
            FragmentUtil.addFragment(getChildFragmentManager(),
                    detailFragment, null, R.id.todo_details);
        } else {
            detailFragment = (TaskDetailsFragment)
                    FragmentUtil.findFragment(getChildFragmentManager(), R.id.todo_details);
            if (selectedTodo != null) {
                showTodo(selectedTodo);
            }
        }

        // The lookup may find nothing, hence the null check before wiring the listener.
        if (detailFragment != null) {
            detailFragment.setListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            ActivityUtils.finishStackActivity(getActivity());
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean topActivity) {
        return new TodoActionBarSetup(this);
    }

    final String getTitleText() {
        return ApplicationDelegate.getString(R.string.Assigned_to_me);
    }

    /**
     * Completion is stored through the user contact store, not through the board session.
     */
    @Override
    public void onTaskChecked(ResourceItem task, boolean checked) {
        if (task == null) {
            return;
        }
        selectedTodo = task;
        UserContactModel.getInstance().getStore().setTodoCompleted(task, checked);
    }

    @Override
    public void onTaskStarred(ResourceItem task, boolean starred) {
        if (task == null) {
            return;
        }
        selectedTodo = task;
        // controllerFor may replace the open session with the to-do's own board before starring.
        if (controllerFor(task) != null) {
            board.setFavorite(task, starred);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's adapter item is cast to ResourceItem and opened in the details drawer.
        ResourceItem todo = (ResourceItem) getListAdapter().getItem(position);
        showTodo(todo);
    }

    /**
     * Records the selection, loads its details and opens the drawer.
     */
    private void showTodo(ResourceItem todo) {
        selectedTodo = todo;
        if (detailFragment != null) {
            detailFragment.showTaskDetails(todo);
        }
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Unlocked while open so the user can drag the drawer closed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Closing relocks the drawer, clears the selection and returns the details view to its
        // title view.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        selectedTodo = null;
        if (detailFragment != null) {
            detailFragment.showTitleView();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * With a selection, returns that to-do's board session, switching boards if needed; otherwise
     * the current session, which may be null.
     */
    @Override
    public BoardBase2 getController() {
        if (selectedTodo != null) {
            return controllerFor(selectedTodo);
        }
        return board;
    }

    /**
     * Called when the details view is ready, so a stored selection can be shown in it.
     */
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

    /**
     * Acts only when the group is the same object as an entry of tasks; the list is rebuilt from
     * every group, not only the matched one, and the loop stops at the first match.
     */
    public void refreshGroup(BoardItem group) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        for (BoardItem t : tasks) {
            if (group != t) {
                continue;
            }
            List<ResourceItem> todos = new ArrayList<ResourceItem>();
            appendTodos(todos, tasks);
            if (adapter != null) {
                adapter.clear();
                adapter.addAll(todos);
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    /**
     * Shows only this group's to-dos, completed ones included; a null or empty list leaves the
     * adapter as it is.
     */
    public void setGroupTodos(BoardItem group) {
        if (group == null) {
            return;
        }
        List<ResourceItem> todos = group.getTodos();
        if (todos == null || todos.isEmpty()) {
            return;
        }
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(todos);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set by inviteTodo and sendTodo, consumed and cleared by the type 154 event.
     */
    private ResourceItem pendingTodo = null;

    /**
     * Like refreshGroup, but the loop continues after a match, so the list is rebuilt once more
     * for each later occurrence of the same group.
     */
    public void reloadGroup(BoardItem group) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        for (BoardItem t : tasks) {
            if (group != t) {
                continue;
            }
            List<ResourceItem> todos = new ArrayList<ResourceItem>();
            appendTodos(todos, tasks);
            if (adapter != null) {
                adapter.clear();
                adapter.addAll(todos);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each keystroke re-filters the adapter with the full current text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            adapter.applyFilter(s.toString());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @com.squareup.otto.Subscribe
    public void onBoardViewEvent(DataMessage evt) {
        // Type 49 tells the details fragment it was saved, with no page id; type 54 reloads its
        // task; other types are ignored.
        switch (evt.getType()) {
            case 49:
                if (detailFragment != null) {
                    detailFragment.onSaved((PageIdHolder) null);
                }
                break;
            case 54:
                if (detailFragment != null) {
                    detailFragment.reloadTask();
                }
                break;
            default:
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onUserContactEvent(SelectMessage evt) {
        // Types 0, 1 and 2 route the group to setGroupTodos, refreshGroup and reloadGroup; 16 to
        // 19 only redraw the list.
        switch (evt.getType()) {
            case 0: {
                BoardItem group = (BoardItem) evt.getData();
                if (group != null) {
                    setGroupTodos(group);
                }
                break;
            }
            case 1: {
                BoardItem group = (BoardItem) evt.getData();
                if (group != null) {
                    refreshGroup(group);
                }
                break;
            }
            case 2: {
                BoardItem group = (BoardItem) evt.getData();
                if (group != null) {
                    reloadGroup(group);
                }
                break;
            }
            case 16:
            case 17:
            case 18:
            case 19:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 8 items act on the long-pressed row: order 0 deletes, 1 copies the name, 2
        // invites. A position past the adapter's end is consumed without action.
        if (item.getGroupId() == 8) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (info.position >= getListAdapter().getCount()) {
                return true;
            }
            ResourceItem todo = (ResourceItem) getListAdapter().getItem(info.position);
            switch (item.getOrder()) {
                case 0:
                    deleteTodo(todo);
                    break;
                case 1:
                    if (todo != null) {
                        ClipboardUtils.copyText(
                                getActivity(), todo.getName());
                        ActivityUtils.showCenteredToast(
                                getActivity(), getString(R.string.Copy_successfully));
                    }
                    break;
                case 2:
                    inviteTodo(todo);
                    break;
            }
        }
        // Even after handling a group 8 item, the result comes from the base implementation.
        return super.onContextItemSelected(item);
    }

    /**
     * Runs against the board of the given item, switching board to it first if needed.
     */
    private void deleteTodo(ResourceItem todo) {
        // A null to-do or a null session does nothing.
        if (todo != null && controllerFor(todo) != null) {
            board.deleteTodo(todo);
        }
    }

    /**
     * The board is reused while it belongs to the item's board; otherwise it is released and
     * replaced.
     */
    private BoardBase2 controllerFor(ResourceItem todo) {
        // Compares the to-do's resource id with the open board's id; e.g. with board X open and a
        // to-do from board Y, X is cleaned up and a session for Y is created. Callers check the
        // result, as getSession may give null.
        if (board != null && !todo.getResourceId().equals(board.getBoardId())) {
            board.cleanup();
            board = null;
        }
        if (board == null) {
            board = BoardPresenter.ofBoardId(todo.getResourceId()).getSession();
        }
        return board;
    }

    private void inviteTodo(ResourceItem todo) {
        // Remembers the to-do and opens the contact list with the source board id; no copy_to is
        // passed, so the type 154 handler defaults to copying.
        if (todo != null && controllerFor(todo) != null) {
            pendingTodo = todo;
            Bundle bundle = new Bundle();
            bundle.putString("sourceBoardId", board.getBoardId());
            bundle.putString("invite_type", "TODO");
            ActivityUtils.startStackActivityWithFragmentName(getActivity(),
                    MXStackActivity.class, ContactListFragment.class.getName(), bundle);
        }
    }

    /**
     * Uses the board already open instead of controllerFor, so the source board id is whichever
     * session is current; copy_to is passed on to the contact list.
     */
    private void sendTodo(ResourceItem todo, boolean copy_to) {
        if (todo != null && board != null) {
            pendingTodo = todo;
            Bundle bundle = new Bundle();
            bundle.putString("sourceBoardId", board.getBoardId());
            bundle.putString("invite_type", "TODO");
            bundle.putBoolean("copy_to", copy_to);

            ActivityUtils.startStackActivityWithFragmentName(getActivity(),
                    MXStackActivity.class, ContactListFragment.class.getName(), bundle);
        }
    }
}
