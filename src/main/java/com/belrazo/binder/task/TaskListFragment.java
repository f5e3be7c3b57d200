/*
 * Shows a board's tasks in a drag-sortable list and sends user actions to a TaskActionListener set
 * through setListener. The adapter is built in onActivityCreated. It is refilled from the
 * listener's pending list and then its closed list when a bus DataMessage reports a load, or when
 * the listener's order no longer matches the list. Other messages add, remove or redraw single
 * items. Typing in the search field filters the adapter, the send button turns the input text into
 * an offline task, and the sort menu picks a SortMode for the adapter. The inner drag controller
 * refuses drags at the adapter's drop limit and keeps the floating row on one side of that limit.
 */
package com.belrazo.binder.task;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.conversation.ConversationHost;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.fragment.BaseListFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.ClipboardUtils;
import com.belrazo.binder.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskListFragment extends BaseListFragment implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, TaskAdapter.TaskCheckListener,
        TaskAdapter.TaskSortListener, TaskAdapter.TaskActionCallback {
    private EditText inputEdit;
    EditText searchEdit = null;
    private ProgressBar progressBar;
    ImageView sortButton;
    Button sendButton;

    TaskActionListener listener;
    TaskAdapter adapter;
    /**
     * Starts as CUSTOMIZE, the only mode in which bus order checks rebuild the list.
     */
    SortMode sortMode = SortMode.CUSTOMIZE;

    public enum SortMode {
        PRIORITY(0),
        DUE_DATE(1),
        ALPHABETICALLY(2),
        ASSIGNEE(3),
        CUSTOMIZE(4);

        private int value;

        SortMode(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear lookup by numeric value, with any unknown value falling back to CUSTOMIZE:
         * fromValue(3) gives ASSIGNEE, while fromValue(9) gives CUSTOMIZE.
         */
        public static SortMode fromValue(int v) {
            for (SortMode mode : SortMode.values()) {
                if (mode.value == v) {
                    return mode;
                }
            }
            return CUSTOMIZE;
        }
    }

    public interface TaskActionListener extends ConversationHost {
        void showTodo(ResourceItem item);

        void moveTodo(ResourceItem item1, ResourceItem item2);

        void setTodoChecked(ResourceItem item, boolean checked);

        void addTodos(List<ResourceItem> items);

        void removeTodo(ResourceItem item);

        void onTodoStarred(ResourceItem item, boolean starred);

        void updateDescription(String text);

        void copyTodo(ResourceItem item);

        void forwardTodo(ResourceItem item);

        List<ResourceItem> getPendingTodos();

        List<ResourceItem> getClosedTodos();
    }

    private Handler handler = new Handler();

    /**
     * Built when the field is initialised, so it already exists when onViewCreated attaches it to
     * the list.
     */
    private DragSortListView.DropListener dropListener = new SortDropListener(this);

    @Override
    public void scrollToPosition(int position) {
        getListView().setSelection(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is paired with the unregister call in onDestroy, so onBoardViewEvent is
        // only a subscriber between these two callbacks.
        super.onCreate(savedInstanceState);
        //Register the busEvent with SharedInstances
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onDestroy() {
        //UnRegister the busEvent from SharedInstances
        SharedInstances.getSharedInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Sets the listener for task actions in this fragment.
     *
     * @param l listener for the fragment
     */
    public void setListener(TaskActionListener l) {
        this.listener = l;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in the inherited rootView as well as returned; attachToRoot is false
        // because the framework adds the view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_board_task_list, container, false);
        return rootView;
    }


    public DragSortController createFloatViewManager(DragSortListView listView) {
        TaskDragController controller = new TaskDragController(listView);
        // A drag can only start from a touch on the row's main relative layout.
        controller.setDragHandleId(R.id.main_relative_layout);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(getResources().getColor(R.color.list_cell_selected));
        controller.setDragInitMode(2);
        return controller;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is a DragSortListView, so the casts below fail if the layout uses a plain
        // ListView.
        super.getListView().setEmptyView(view.findViewById(android.R.id.empty));
        super.getListView().setOnItemClickListener(this);

        ((DragSortListView) super.getListView()).setDropListener(dropListener);
        // The same controller is used both as the float view manager and as the touch listener, so
        // it sees the touches that start drags.
        DragSortController controller = createFloatViewManager((DragSortListView) super.getListView());
        ((DragSortListView) super.getListView()).setFloatViewManager(controller);
        ((DragSortListView) super.getListView()).setOnTouchListener(controller);
        ((DragSortListView) super.getListView()).setDragEnabled(true);
        super.getListView().setOnScrollListener(new SortScrollListener(this));

        inputEdit = (EditText) view.findViewById(R.id.et_input);
        inputEdit.addTextChangedListener(new SearchInputWatcher(this));
        searchEdit = (EditText) view.findViewById(R.id.et_search);
        // The fragment itself watches the search field, so each edit reaches onTextChanged and
        // filters the adapter.
        searchEdit.addTextChangedListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        sortButton = (ImageView) view.findViewById(R.id.iv_sort);
        // The sort button may be missing from the layout, so it is checked for null; the send
        // button is not.
        if (sortButton != null) {
            sortButton.setOnClickListener(new SortMenuClickListener(this));
        }
        sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu item's order is used as the SortMode value; for example, order 2 selects
        // ALPHABETICALLY.
        sortMode = SortMode.fromValue(item.getOrder());
        setSortMode(sortMode);
        return false;
    }

    private void setSortMode(SortMode sortMode) {
        // The mode is stored even while the adapter is null, which happens before
        // onActivityCreated.
        this.sortMode = sortMode;
        if (adapter != null) {
            adapter.setSortMode(sortMode);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is only created here, after onViewCreated, which is why the other handlers
        // check it for null. The fragment is passed as its check, sort and action callbacks.
        adapter = new TaskAdapter(getActivity(), true, 0, this, this, this);
        adapter.setDragEnabled(true);
        setListAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        if (listener != null) {
            listener.showTodo((ResourceItem) getListAdapter().getItem(pos));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only menu items in group 7 are handled here; any other item goes straight to the
        // superclass.
        if (item.getGroupId() == 7) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // A position past the end of the adapter, for example after the list shrank, is
            // consumed without doing anything.
            if (info.position >= getListAdapter().getCount()) {
                return true;
            }
            ResourceItem resourceItem = (ResourceItem) getListAdapter().getItem(info.position);
            // The item order picks the action: 0 removes the task, 1 copies its name to the
            // clipboard with a toast, and 2 asks the listener to copy the task.
            switch (item.getOrder()) {
                case 0:
                    if (listener != null)
                        listener.removeTodo(resourceItem);
                    break;
                case 1:
                    if (resourceItem != null) {
                        ClipboardUtils.copyText(getActivity(), resourceItem.getName());
                        ActivityUtils.showCenteredToast(getActivity(), getString(R.string.Copy_successfully));
                    }
                    break;
                case 2:
                    if (listener != null)
                        listener.copyTodo(resourceItem);
                    break;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                sendMessage();
                break;
        }
    }

    private void sendMessage() {
        if (inputEdit != null) {
            // The text is read before the field is cleared; empty input creates nothing and leaves
            // the keyboard open.
            String message = inputEdit.getText().toString();
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (inputEdit != null) {
                inputEdit.setText("");
            }
            UiUtils.hideKeyboard(inputEdit.getContext(), inputEdit);
            if (listener != null) {
                // The new task is not added to the adapter here; it only appears when a bus event
                // later updates the list.
                listener.getBoardSession().createOfflineTodo(message, null);
            }
        }
    }

    @Override
    public void onTaskChecked(ResourceItem item, boolean checked) {
        // Adapter callbacks with a null item, or before a listener is set, are dropped.
        if (listener != null && item != null) {
            listener.setTodoChecked(item, checked);
        }
    }

    @Override
    public void onTaskStarred(ResourceItem item, boolean starred) {
        if (listener != null && item != null) {
            listener.onTodoStarred(item, starred);
        }
    }

    /**
     * Bus event handler for board loading and task changes.
     */
    @com.squareup.otto.Subscribe
    public void onBoardViewEvent(DataMessage event) {
        switch (event.getAction()) {
            case 54:
                Log.d("To-Do", "BoardViewEvent.Action_onBoardLoadSuccess");
                // Action 54 hides the loading bar and rebuilds the list with pending tasks
                // followed by closed tasks.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (listener != null && adapter != null) {
                    adapter.clear();
                    adapter.addAll(listener.getPendingTodos());
                    adapter.addAll(listener.getClosedTodos());
                    adapter.notifyDataSetChanged();
                }
                break;
            case 115:
                ResourceItem taskItem = (ResourceItem) event.getData();
                // Action 115 adds the item only if the adapter does not already hold it, so
                // repeated events add no duplicates.
                if (taskItem != null && adapter != null && adapter.indexOf(taskItem) == -1) {
                    adapter.add(taskItem);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 116:
                ResourceItem pageItem = (ResourceItem) event.getData();
                // Action 116 only redraws the list, because the changed item is assumed to be
                // already held by the adapter.
                if (pageItem != null && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 117:
                ResourceItem removedPageItem = (ResourceItem) event.getData();
                if (removedPageItem != null && adapter != null) {
                    adapter.remove(removedPageItem);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 118:
                // Action 118 compares order only in CUSTOMIZE mode, since the other sort modes
                // order the list themselves.
                if (adapter != null && listener != null && sortMode == SortMode.CUSTOMIZE) {
                    //check the order
                    List<ResourceItem> list = listener.getPendingTodos();
                    if (list != null) {
                        // Pending tasks are compared by reference against adapter positions, and
                        // the first mismatch rebuilds the list. For example, pending [A, B]
                        // against adapter [B, A] rebuilds at i = 0. Closed tasks are not compared.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i) != adapter.getTaskAt(i)) {
                                refreshList();
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    private void refreshList() {
        // Callers must make sure adapter and listener are non-null. This differs from the action
        // 54 rebuild only in the extra adapter.refresh() call.
        adapter.clear();
        adapter.addAll(listener.getPendingTodos());
        adapter.addAll(listener.getClosedTodos());
        adapter.refresh();
        adapter.notifyDataSetChanged();
    }

    final void resetAdapterItems() {
        // The tasks are copied into a new list first, so they survive clear() even if getTasks
        // returns the adapter's own storage. No redraw is requested here.
        List<ResourceItem> items = new ArrayList<ResourceItem>();
        items.addAll(adapter.getTasks());
        adapter.clear();
        adapter.addAll(items);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            // The full current text is applied on each keystroke, so clearing the field passes an
            // empty filter.
            adapter.applyFilter(s.toString());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public class TaskDragController extends DragSortController {
        /**
         * The value -1 means no float view height has been recorded yet; it is set once, from the
         * first dragged view.
         */
        private int cachedHeight = -1;
        /**
         * The row where the current drag began, recorded in onCreateFloatView and read in
         * onDragFloatView to choose which side of the limit to keep.
         */
        private int lastPosition;

        DragSortListView listView;

        public TaskDragController(DragSortListView listView) {
            super(listView);
            this.listView = listView;
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            int pos = super.dragHandleHitPosition(ev);
            // No drag starts on the drop-limit row itself, or from a touch whose x is at or beyond
            // the list's width.
            if (pos == TaskListFragment.this.adapter.getDropLimit()) {
                pos = -1;
            } else {
                int width = listView.getWidth();
                if ((int) ev.getX() >= width) {
                    pos = -1;
                }
            }
            return pos;
        }


        @Override
        public View onCreateFloatView(int position) {
            lastPosition = position;
            // A non-draggable row gets no float view.
            if (!TaskListFragment.this.adapter.isDraggable(position)) {
                return null;
            } else {
                return super.onCreateFloatView(position);
            }
        }

        /**
         * Left empty, so the base controller's float view teardown does not run.
         */
        @Override
        public void onDestroyFloatView(View mFloatView) {
        }

        // Keeps the floating view on its side of the row at the drag position.
        @Override
        public void onDragFloatView(View view, Point mFloatPoint, Point touch) {
            int first = listView.getFirstVisiblePosition();
            int dH = listView.getDividerHeight();
            if (cachedHeight == -1) {
                cachedHeight = view.getHeight();
            }

            // The child index is relative to the first visible row; when the limit row is off
            // screen, getChildAt returns null and no clamping happens.
            View firstView = listView.getChildAt(TaskListFragment.this.adapter.getDropLimit() - first);
            if (firstView != null) {
                if (lastPosition > TaskListFragment.this.adapter.getDropLimit()) {
                    // For a drag from below the limit, the float may not rise above the limit
                    // row's bottom plus the divider: a bottom of 300 and divider of 2 move any y
                    // under 302 to 302.
                    int limit = firstView.getBottom() + dH;
                    if (mFloatPoint.y < limit) mFloatPoint.y = limit;
                } else {
                    // For a drag from at or above the limit, the float's bottom stays above the
                    // limit row: a top of 200, divider of 2 and height of 60 cap y at 138.
                    int limit = (firstView.getTop() - dH - view.getHeight());
                    if (mFloatPoint.y > limit) mFloatPoint.y = limit;
                }
            }
        }
    }

}
