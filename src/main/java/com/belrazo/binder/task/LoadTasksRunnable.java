/*
 * Deferred task that builds and attaches the fragment's list adapter when run.
 */
package com.belrazo.binder.task;

class LoadTasksRunnable implements Runnable
{
    final TaskListFragment3 fragment;

    LoadTasksRunnable(TaskListFragment3 fragment)
    {
        this.fragment = fragment;
    }

    public void run()
    {
        this.fragment.setupAdapter();
    }
}
