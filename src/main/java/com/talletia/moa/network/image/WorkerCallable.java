/*
 * Runs a task's background work at background thread priority and posts whatever that work
 * returns.
 */
package com.talletia.moa.network.image;

import android.os.Process;

class WorkerCallable extends AsyncTask.ParamsCallable {

    final AsyncTask task;

    WorkerCallable(AsyncTask task) {
        this.task = task;
    }

    @Override
    public Object call() throws Exception {
        // Set before any work begins, so the flag is raised even if runInBackground throws.
        this.task.taskInvoked.set(true);

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        return this.task.postResult(this.task.runInBackground(params));
    }
}
