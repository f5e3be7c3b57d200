/*
 * Stack container whose first screen is TaskListFragment3; it adds that screen only on first
 * creation, so a recreation does not add a second one.
 */
package com.belrazo.binder.home;

import android.os.Bundle;

import com.belrazo.binder.fragment.StackDialogFragment;
import com.belrazo.binder.task.TaskListFragment3;

public class TodoFragment extends StackDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            super.addFragment(new TaskListFragment3());
        }
    }
}
