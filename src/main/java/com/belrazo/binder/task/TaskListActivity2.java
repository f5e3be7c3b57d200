package com.belrazo.binder.task;

import android.os.Bundle;

import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.BoardItem;

import java.util.List;

public class TaskListActivity2 extends MXStackActivity
{
    private static List<BoardItem> pendingItems;
    private TodoListFragment taskFragment;

    public static void setPendingItems(List<BoardItem> value)
    {
        pendingItems = value;
    }

    @Override
    protected boolean isStackLayoutDisabled()
    {
        return true;
    }

    @Override
    protected void pushInitialFragment(Bundle savedInstanceState)
    {
        // When state is being restored, the fragment is looked up by its tag rather than rebuilt
        // from pendingItems.
        if (savedInstanceState == null)
        {
            if (pendingItems != null)
            {
                taskFragment = TodoListFragment.newInstance(pendingItems);
            }
            
            if (taskFragment != null)
            {
                super.push(taskFragment, "tag_task_list");
            }
        }
        else
        {
            taskFragment = (TodoListFragment) super.findFragmentByTag("tag_task_list");
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The static list is cleared only when the activity is finishing, so a plain pause or a
        // rotation keeps it for recreation.
        if (super.isFinishing())
        {
            setPendingItems((List<BoardItem>) null);
        }
    }

    @Override
    public void onBackPressed()
    {
        if( taskFragment != null
          && taskFragment.consume() )
            return;
        
        super.onBackPressed();
    }
}
