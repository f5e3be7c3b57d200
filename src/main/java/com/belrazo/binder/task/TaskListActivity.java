/*
 * Hosts one task list fragment for a folder handed over through a static field. Callers set
 * pendingTaskList before starting the activity. A fresh start builds and pushes the fragment from
 * it, while a restored start finds the existing fragment by tag. The field is cleared once the
 * activity is finishing, and back presses go to the fragment first.
 */
package com.belrazo.binder.task;

import android.os.Bundle;

import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.BoardItem;

public class TaskListActivity extends MXStackActivity {

    private TaskListFragment2 listFragment;
    private static BoardItem pendingTaskList = null;

    public static void setPendingTaskList(BoardItem folder) {
        pendingTaskList = folder;
    }

    @Override
    protected boolean isStackLayoutDisabled() {
        return true;
    }

    @Override
    protected void pushInitialFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (pendingTaskList != null) {
                listFragment = TaskListFragment2.newInstance(pendingTaskList);
            }
            if (listFragment != null) {
                push(listFragment, "tag_task_list");
            }
        } else {
            listFragment = (TaskListFragment2) findFragmentByTag("tag_task_list");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            setPendingTaskList(null);
        }
    }

    @Override
    public void onBackPressed() {
        boolean processed = listFragment != null ? listFragment.consume() : false;
        if (!processed) {
            super.onBackPressed();
        }
    }
}
