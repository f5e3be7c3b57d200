/*
 * Shows the boards of the to-do list and keeps them in step with board events. onCreate registers
 * on the shared event bus and schedules setupAdapter 800 ms later behind a progress HUD. Until
 * then adapter is null, and each path that touches it checks for that. SelectMessage events add,
 * update or remove boards, the search field filters the adapter on each text change, and tapping a
 * row opens either the assigned-task screen or the single-board task screen. The fragment also
 * serves as the adapter's CountsProvider.
 */
package com.belrazo.binder.task;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.SelectMessage;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseListFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.widget.ProgressHud;

import java.util.ArrayList;
import java.util.List;

public class TaskListFragment3 extends BaseListFragment implements TextWatcher, android.view.View.OnClickListener,
                TaskListAdapter.CountsProvider, ActionBarConfigurerProvider
{

    private TaskListAdapter adapter = null;

    /**
     * Package-visible so ListScrollListener can hide the keyboard for it; it stays null if the
     * layout lacks the search id.
     */
    EditText searchField = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //register to receive events
        SharedInstances.getSharedInstance().register(this);

        // new Handler() runs the load on this thread's looper, and setupAdapter dismisses the HUD
        // shown next.
        new Handler().postDelayed(new LoadTasksRunnable(this), 800);
        ProgressHud.show(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_main_task_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchField = (EditText) view.findViewById(R.id.et_search);
        if (searchField != null)
        {
            searchField.addTextChangedListener(this);
        }
        
        ListView listView = getListView();
        listView.setOnScrollListener(new ListScrollListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    final void setupAdapter()
    {
        // If the activity is gone by the time the delayed load runs, no adapter is built, but the
        // HUD is still dismissed below.
        if (getActivity() != null)
        {
            adapter = new TaskListAdapter(getActivity(), this);
            List<BoardItem> items = UserContactModel.getInstance().getMembersWithUnread();
            if (items != null && !items.isEmpty())
            {
                adapter.addAll(items);
                adapter.sortItems();
            }

            super.setListAdapter(adapter);
        }

        ProgressHud.dismissAndRestoreOrientation();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        //SHALL unregister to stop receiving events
        SharedInstances.getSharedInstance().unregister(this);
    }

    @Override
    public void onListItemClick(ListView listview, View v, int position, long id)
    {
        ListAdapter listAdapter = listview.getAdapter();
        // The item is taken from the list view's own adapter, so the position refers to the rows
        // currently shown.
        BoardItem item = (BoardItem) listAdapter.getItem(position);
        if (item != null)
        {
            if (item == TaskListAdapter.ASSIGNED_TO_ME)
            {
                // The static handoff must be set before the launch, because TaskListActivity2
                // reads it when it is created.
                TaskListActivity2.setPendingItems(collectTaskedItems());
                ActivityUtils.launchStackActivity(getActivity(), TaskListActivity2.class, null, null, true);
            }
            else
            {
                TaskListActivity.setPendingTaskList(item);
                ActivityUtils.launchStackActivity(getActivity(), TaskListActivity.class, null, null, true);
            }
        }
    }

    /**
     * collect all boards that have tasks
     */
    private List<BoardItem> collectTaskedItems()
    {
        List<BoardItem> collected = new ArrayList<BoardItem>();

        if (adapter != null)
        {
            // Starts at index 1 to skip the assigned-to-me row, which the comparator keeps at
            // position 0; the result is empty when adapter is null.
            for (int i = 1; i < adapter.getCount(); i++)
            {
                BoardItem item = adapter.getItem(i);
                if (item == null)
                    continue;

                List<ResourceItem> boardTasks = item.getTodos();
                if (boardTasks != null && !boardTasks.isEmpty())
                {
                    collected.add(item);
                }
            }
        }

        return collected;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public ActionBarConfigurer createConfigurer(boolean landscape)
    {
        // The landscape flag does not change the configurator.
        return new ActionBarConfigurator(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only the left image button is handled; other clicks are ignored.
        if (v.getId() == R.id.btn_left_image)
        {
            Event event = new Event(168);
            SharedInstances.getSharedInstance().post(event);
        }
    }

    @com.squareup.otto.Subscribe
    public void onUserContactEvent(SelectMessage event)
    {
        // apply to the list
        switch (event.getAction())
        {
            // Action 0 adds, 1 updates and 2 removes the payload board; null payloads and other
            // actions do nothing.
            case 0:
            {
                BoardItem item = (BoardItem) event.getPayload();
                if (item != null)
                {
                    addItem(item);
                }
                break;
            }

            case 1:
            {
                BoardItem item = (BoardItem) event.getPayload();
                if (item != null)
                {
                    updateItem(item);
                }
                break;
            }

            case 2:
            {
                BoardItem item = (BoardItem) event.getPayload();
                if (item != null)
                {
                    removeItem(item);
                }
                break;
            }
        }
    }

    private void removeItem(BoardItem item)
    {
        if (adapter == null || item == null)
            return;

        // Found only by reference, so a different instance for the same board is not removed.
        if (!containsItem(item))
            return;

        adapter.remove(item);
        adapter.notifyDataSetChanged();
    }

    private void addItem(BoardItem item)
    {
        if (adapter == null || item == null)
            return;

        // Only boards of type BOARD_MEMBER with a nonzero id are listed; others are dropped
        // without notice.
        if (item.getType() == BinderTypes.BoardUserStatus.BOARD_MEMBER && item.getId() != 0)
        {
            adapter.add(item);
            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }
    }

    private void updateItem(BoardItem item)
    {
        if (adapter == null || item == null)
            return;

        // The payload is the very object held by the adapter, changed in place, so a resort is
        // enough; an id of 0 takes it out of the list.
        if (containsItem(item))
        {
            if (item.getId() == 0)
            {
                adapter.remove(item);
            }

            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }
        else if (item.getType() == BinderTypes.BoardUserStatus.BOARD_MEMBER && item.getId() != 0)
        {
            adapter.add(item);
            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares by reference across every row, position 0 included.
     */
    private boolean containsItem(BoardItem item)
    {
        boolean contains = false;
        if (adapter == null)
            return contains;

        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (adapter.getItem(i) == item)
            {
                contains = true;
                break;
            }
        }

        return contains;
    }

    @Override
    public int getAssignedCount()
    {
        return countPendingTasks();
    }

    private int countPendingTasks()
    {
        int count = 0;
        if (adapter == null)
        {
            return count;
        }

        for (int i = 1; i < adapter.getCount(); i++)
        {
            BoardItem item = adapter.getItem(i);
            if (item == null)
                continue;

            List<ResourceItem> userMsgs = item.getTodos();
            if (userMsgs != null)
            {
                for(ResourceItem msg : userMsgs)
                    if( !msg.isCompleted() )
                        count ++;
            }
        }

        return count;
    }

    @Override
    public int getActivityCount()
    {
        // Always reports 0.
        return 0;
    }

    @Override
    public void afterTextChanged(Editable arg0) {}

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

    @Override
    public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3)
    {
        // Before the delayed load finishes, adapter is null, so typing has no effect.
        if( adapter != null ) {
            adapter.applyFilter(text.toString());
            adapter.notifyDataSetChanged();
        }
    }
}
